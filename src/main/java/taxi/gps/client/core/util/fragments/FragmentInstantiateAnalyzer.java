/*
 * The expected tags are kept in a set. Each reported tag is removed, and the listener fires when a
 * removal empties the set.
 */
package taxi.gps.client.core.util.fragments;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import taxi.gps.client.core.OnFragmentsInstantiateListener;

/**
 * Tells the listener once, when every expected fragment tag has been reported.
 */
public class FragmentInstantiateAnalyzer {

    private final OnFragmentsInstantiateListener mListener;
    private final Set<String> mMissingTags;

    public FragmentInstantiateAnalyzer(OnFragmentsInstantiateListener listener, String... expectedTags) {
        mListener = listener;
        mMissingTags = new HashSet<String>(Arrays.asList(expectedTags));
    }

    public void analyze(String tag) {
        // remove returns false for unknown or repeated tags, so they never fire the listener
        // twice. With tags "a" and "b": analyze("a") leaves {b}, a second analyze("a") does
        // nothing, and analyze("b") fires. With no expected tags the listener never fires.
        if (mMissingTags.remove(tag) && mMissingTags.isEmpty()) {
            mListener.onFragmentsInstantiated();
        }
    }
}
