/*
 * Button whose label and click action follow an order status: setOrderStatus maps the status to an
 * internal State through handleStatus, and the shared click listener reads that State to call
 * either onCreateOrderClick or onPreviewOrderClick with the order stored by setOrder.
 */
package com.veldazo.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.veldazo.client.R;

import java.util.Arrays;
import java.util.List;

import taxi.gps.client.core.data.DriverAcceptedOrder;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.widget.RobotoButton;

public final class OrderStatusButton extends RobotoButton {
	
	/**
	 * Statuses for which the button offers to preview the current order.
	 */
	private static final List<OrderStatus> sStatusesToShowInProgress = Arrays.asList(OrderStatus.AGREE,
			OrderStatus.IN_PROGRESS, OrderStatus.ARRIVED);
	
	private State mState;
	
	private OnOrderStatusClickListener mListener;

	private DriverAcceptedOrder mOrder;
	
	private OrderStatus mStatus;
	
	public OrderStatusButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OrderStatusButton(Context context) {
		this(context, null);
	}

	public OrderStatusButton(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	/**
	 * Field initializers run before the constructor body, so mClickListener is already set when it
	 * is registered here; mStatus is still null at this point, so handleStatus matches no branch
	 * and the text stays as the layout gave it.
	 */
	private void init() {
		mState = State.CREATE;
		setOnClickListener(mClickListener);
		handleStatus();
	}

	/**
	 * A null status is ignored, keeping the previous state and text.
	 */
	public final void setOrderStatus(OrderStatus status) {
		if (null != status) {
			mStatus = status;
			handleStatus();
		}
	}
	
	public final void setOnOrderStatusClickListener(OnOrderStatusClickListener listener) {
		mListener = listener;
	}

	public final void setOrder(DriverAcceptedOrder order) {
		mOrder = order;
	}
	
	public final DriverAcceptedOrder getOrder() {
		return mOrder;
	}

	/**
	 * UNKNOWN and COMPLETED also drop the stored order; SUBMITTED blocks clicks but leaves the
	 * text unchanged; any status outside these cases keeps mState as it was.
	 */
	private final void handleStatus() {
		if (OrderStatus.UNKNOWN == mStatus || OrderStatus.COMPLETED == mStatus) {
			mState = State.CREATE;
			mOrder = null;
			setText(getContext().getString(R.string.create_order));
		} else if (OrderStatus.SUBMITTED == mStatus) {
			mState = State.NONE;
		} else if (sStatusesToShowInProgress.contains(mStatus)) {
			mState = State.PREVIEW;
			setText(getContext().getString(R.string.preview_order));
		}
	}

	private final View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only CREATE and PREVIEW trigger a callback, so a tap in any other state does
			// nothing.
			if (null != mListener) {
				if (State.CREATE == mState) {
					mListener.onCreateOrderClick();
				} else if (State.PREVIEW == mState) {
					mListener.onPreviewOrderClick(mOrder);
				}
				
			}
		}
	};
	
	private enum State {
		CREATE, CONFIRM, PREVIEW, NONE;
	}
	
	public interface OnOrderStatusClickListener {
		/**
		 * When user taps the button while it offers to create an order
		 */
		void onCreateOrderClick();
		/**
		 * When user taps the button while it offers to preview the order
		 * @param order order set on the button, may be null
		 */
		void onPreviewOrderClick(DriverAcceptedOrder order);
	}
}
