/*
 * Shows a dialog with a grid of share-target icons and hands the tapped one to ShareUtils. The
 * share type and optional video path come from the fragment arguments. onViewCreated reads them,
 * builds the icon list for that type, and installs a click listener. The listener maps the tapped
 * icon's drawable id back to a ShareTarget, calls the matching ShareUtils method, then dismisses.
 * The inner adapter holds only drawable ids, so one id is both the image drawn and the key the
 * listener switches on.
 */
package com.lordavia.thermometerhygrometer.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lordavia.common.utils.ui.DisplayUtils;
import com.lordavia.thermometerhygrometer.utils.ShareUtils;
import com.nover.thermometer.R;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogFragment extends DialogFragment {
    private GridView gridView;
    private ShareUtils.ShareContentType shareType;
    private String videoPath;

    /**
     * Always stores APP as the share type and puts no video path, so a dialog made here takes the
     * text-sharing branch of the click listener.
     */
    public static ShareDialogFragment newInstance() {
        Bundle args = new Bundle();
        args.putSerializable("ARGS_SHARE_TYPE", ShareUtils.ShareContentType.APP);
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        shareType = (ShareUtils.ShareContentType) getArguments().getSerializable("ARGS_SHARE_TYPE");
        // Bundle.getString returns null when the key was never put, which is the case for every
        // instance made by newInstance.
        videoPath = getArguments().getString("ARGS_SHARE_VIDEO_PATH");

        gridView = (GridView) view.findViewById(R.id.grid_view);
        ShareIconAdapter adapter = new ShareIconAdapter(getActivity());
        // The order here fixes the grid positions: two leading icons, then two for VIDEO or one
        // otherwise, then the catch-all icon, giving five or four cells.
        List<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.icon_facebook);
        icons.add(R.drawable.icon_google);

        // The twitter icon is left out for VIDEO, so this dialog never calls shareVideo with
        // TWITTER, a target it throws on.
        if (shareType == ShareUtils.ShareContentType.VIDEO) {
            icons.add(R.drawable.icon_youtube);
            icons.add(R.drawable.icon_instagram);
        } else {
            icons.add(R.drawable.icon_twitter);
        }
        icons.add(R.drawable.icon_other);

        adapter.addIcons(icons);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the drawable id the adapter was filled with, so the switch below
                // tells icons apart by resource id alone.
                Integer resId = (Integer) parent.getAdapter().getItem(position);
                ShareUtils.ShareTarget target = null;
                switch (resId) {
                    case R.drawable.icon_facebook:
                        target = ShareUtils.ShareTarget.FACEBOOK;
                        break;
                    case R.drawable.icon_google:
                        target = ShareUtils.ShareTarget.GOOGLE_PLUS;
                        break;
                    case R.drawable.icon_instagram:
                        target = ShareUtils.ShareTarget.INSTAGRAM;
                        break;
                    case R.drawable.icon_other:
                        target = ShareUtils.ShareTarget.OTHER;
                        break;
                    case R.drawable.icon_twitter:
                        target = ShareUtils.ShareTarget.TWITTER;
                        break;
                    case R.drawable.icon_youtube:
                        target = ShareUtils.ShareTarget.YOUTUBE;
                        break;
                }

                // Only APP and VIDEO lead to a share. For any other type nothing is sent, but dismiss()
                // still runs.
                if (shareType == ShareUtils.ShareContentType.APP) {
                    ShareUtils.shareContent(getActivity(), target);
                } else if (shareType == ShareUtils.ShareContentType.VIDEO) {
                    ShareUtils.shareVideo(getActivity(), target, videoPath);
                }

                // Runs once the share call returns, whether it opened a target app, a chooser, or
                // nothing.
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_grid, container, false);
    }

    @Override
    public int getTheme() {
        return R.style.default_dialog;
    }

    private static final class ShareIconAdapter extends BaseAdapter {
        private List<Integer> icons = new ArrayList<>();
        private int iconSize = 0;
        private Context context;

        public ShareIconAdapter(Context context) {
            this.context = context;
            // Each cell is a 50dp square. Converting to pixels once here spares getView from doing
            // it for every cell.
            this.iconSize = DisplayUtils.dpToPx(context, 50.0F);
        }

        /**
         * Appends to the current list without notifying observers, so call it before setAdapter
         * for the first layout to see every icon.
         */
        public void addIcons(List<Integer> icons) {
            this.icons.addAll(icons);
        }

        @Override
        public int getCount() {
            return icons.size();
        }

        @Override
        public Object getItem(int position) {
            return getIcon(position);
        }

        public Integer getIcon(int position) {
            return icons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so the id in onItemClick carries nothing and the listener
            // goes by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = null;
            // Only a new view gets the square layout params and scale type; a recycled view
            // already carries them, so just its image is reset below.
            if (null == convertView) {
                imageView = new ImageView(this.context);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        iconSize, iconSize);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setLayoutParams(lp);
            } else {
                imageView = (ImageView) convertView;
            }

            imageView.setImageResource(getIcon(position));
            return imageView;
        }
    }
}
