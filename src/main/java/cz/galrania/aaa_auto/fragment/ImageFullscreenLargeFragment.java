package cz.galrania.aaa_auto.fragment;

/**
 * One zoomable picture of the large-screen gallery pager; it behaves as ImageFullscreenFragment.
 */
public class ImageFullscreenLargeFragment extends ImageFullscreenFragment {

    /**
     * The address is kept in the arguments, under the phone fragment's key.
     */
    public static ImageFullscreenLargeFragment newInstance(String url) {
        ImageFullscreenLargeFragment fragment = new ImageFullscreenLargeFragment();
        fragment.setArguments(ImageFullscreenFragment.newInstance(url).getArguments());
        return fragment;
    }
}
