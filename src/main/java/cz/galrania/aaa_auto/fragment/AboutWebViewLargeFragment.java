package cz.galrania.aaa_auto.fragment;

/**
 * The terms of use page, opened from the large search screen's menu; it behaves as
 * AboutWebViewFragment.
 */
public class AboutWebViewLargeFragment extends AboutWebViewFragment {
}
