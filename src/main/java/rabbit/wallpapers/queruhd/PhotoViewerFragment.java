/*
 * Shows one photo page. newInstance stores the asset path, title, caption and caption flag as
 * arguments, onCreate reads the flag, and onCreateView loads the photo off the main thread and
 * fills in the text. The caption flag is the page's only changing state; it is saved with the
 * instance and can be set before or after the view exists.
 */
package rabbit.wallpapers.queruhd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

/**
 * One page of the photo viewer: the photo, its title and caption. A long press on the photo opens
 * the viewer's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "captionVisible";

    private boolean captionVisible;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read before the arguments, so a caption that was hidden or shown later
        // keeps that setting after recreation. When the key is absent, the caption is visible.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        captionVisible = state.getBoolean(ARG_CAPTION_VISIBLE, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        String assetPath = getArguments().getString(ARG_ASSET_PATH);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.photo);
        photoView.setTag(assetPath);
        BitmapLoader.load(getActivity(), assetPath, new BitmapViewCallback(photoView, assetPath));
        // Registers the menu with the activity, so the activity's context-menu callbacks handle a
        // long press on the photo.
        getActivity().registerForContextMenu(photoView);
        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(getArguments().getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // Applies the flag read in onCreate without animation, since the view is new.
        setCaptionVisible(captionVisible, false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the argument, so onCreate reads either source the same way.
        outState.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
    }

    /**
     * Shows or hides the title and caption; refreshNow fades the change in on the page in view.
     */
    public void setCaptionVisible(boolean visible, boolean refreshNow) {
        captionVisible = visible;
        // Before onCreateView the panel is null, so only the flag is stored and onCreateView
        // applies it when the view is made.
        if (captionPanel != null) {
            captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (refreshNow) {
                captionPanel.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
        }
    }
}
