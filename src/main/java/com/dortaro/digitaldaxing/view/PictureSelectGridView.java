/*
 * Shows up to three compressed pictures in a grid of fixed-size square cells, followed by an add
 * tile while fewer than three are held. Tapping the add tile opens a dialog that either picks an
 * image from the gallery or takes a photo through the host Activity. The host must forward its
 * onActivityResult here. The returned file is then compressed asynchronously, and the compressed
 * path is appended to picPaths before the adapter refreshes. picPaths is shared by the adapter and
 * the click listeners, and it survives recreation through the saved-state Bundle along with the
 * pending camera path.
 */
package com.dortaro.digitaldaxing.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dortaro.digitaldaxing.App;
import com.dortaro.digitaldaxing.R;
import com.dortaro.digitaldaxing.ui.PhotoBrowseAct;
import com.dortaro.digitaldaxing.utils.DisplayUtils;
import com.dortaro.digitaldaxing.utils.FileUtils;
import com.dortaro.digitaldaxing.utils.GlideHelper;
import com.dortaro.digitaldaxing.utils.MediaStoreUtils;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择、展示控件
 */
public class PictureSelectGridView extends GridView {
    private static final String TAG = PictureSelectGridView.class.getSimpleName();
    /**
     * Caps the grid at three pictures; once three are held the add tile is no longer counted (see
     * getCount).
     */
    private static final int MAX_COUNT = 3;
    /**
     * These request codes tell gallery and camera results apart in onActivityResult, so the host
     * Activity must pass its results through unchanged.
     */
    private static final int REQUEST_PICK_PICTURE = 18181;
    private static final int REQUEST_TAKE_PHOTO = 18182;

    private Context context;
    private GridAdapter gridAdapter;
    /**
     * grid每项宽高
     */
    private int gridSize;

    /**
     * 点击添加按钮，选择添加图片方式的对话框
     */
    private AlertDialog addPhotoDialog;
    /**
     * 存储已选择的图片路径（已压缩图片）
     */
    private ArrayList<String> picPaths;
    private Activity hostActivity;
    /**
     * Absolute path of the file the camera is asked to write. It is set before the camera starts,
     * read back on the result, and kept across recreation in the saved state.
     */
    private String takePhotoPath;

    public PictureSelectGridView(Context context) {
        this(context, null);
    }

    public PictureSelectGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureSelectGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        if (!isInEditMode()) {
            // Outside the layout editor the context must be an Activity, because the gallery and
            // camera are launched from it; any other context makes this cast throw.
            hostActivity = (Activity) context;
        }

        picPaths = new ArrayList<>(MAX_COUNT);
        // Each cell is a 68dp square. The column width matches it, and AUTO_FIT with NO_STRETCH
        // fits as many fixed-width columns as the grid's width allows, with 14dp gaps.
        gridSize = DisplayUtils.dp2px(context, 68);
        setNumColumns(GridView.AUTO_FIT);
        setColumnWidth(gridSize);
        setStretchMode(GridView.NO_STRETCH);
        setHorizontalSpacing(DisplayUtils.dp2px(context, 14));
        setVerticalSpacing(DisplayUtils.dp2px(context, 14));
        gridAdapter = new GridAdapter();
        setAdapter(gridAdapter);
    }

    /**
     * 需要宿主Activity调用
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK are ignored, as are unknown request codes; only a matching OK
        // result leads to compression.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK_PICTURE) {
                // The gallery result carries a content Uri, which is resolved to a file path
                // before compressing.
                String path = MediaStoreUtils.getMediaPath(context, data.getData());
                compressPicture(path);
            } else if (requestCode == REQUEST_TAKE_PHOTO) {
                // takePhotoPath is the file chosen in showAddPhotoDialog just before the camera
                // was launched; the saved state keeps it if the host was recreated meanwhile.
                compressPicture(takePhotoPath);
            }
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // State is packed under the keys "super", "pics" and "photo". onRestoreInstanceState casts
        // back to Bundle and reads the same keys, so both methods must change together.
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putStringArrayList("pics", picPaths);
        state.putString("photo", takePhotoPath);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        // The restored list replaces the current one, and the refresh brings back thumbnails
        // selected before recreation.
        picPaths = bundle.getStringArrayList("pics");
        takePhotoPath = bundle.getString("photo");
        gridAdapter.notifyDataSetChanged();
    }

    public List<String> getPictures() {
        // Returns a copy, so callers cannot change the grid's list behind the adapter's back.
        return new ArrayList<>(picPaths);
    }

    /**
     * 选择、拍照所获图片进行压缩
     *
     * @param path 原始图片路径
     */
    private void compressPicture(String path) {
        // When the source file is absent, only a toast is shown and nothing is added.
        if (FileUtils.fileExists(path)) {
            // Tiny is initialised with the application instance before each compression.
            // Compression runs asynchronously, so the thumbnail appears only once the callback
            // runs.
            Tiny.getInstance().init(App.getInstance());
            Tiny.getInstance().source(path).asFile().compress(new FileCallback() {
                @Override
                public void callback(boolean isSuccess, String outfile) {
                    // return the compressed file path
                    if (isSuccess) {
                        // Only the compressed output path is stored, never the original;
                        // getPictures and the browser both read these paths.
                        picPaths.add(outfile);
                        gridAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, "照片压缩失败", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            Toast.makeText(context, "照片不存在", Toast.LENGTH_LONG).show();
        }
    }

    private void showAddPhotoDialog() {
        // The dialog is built on the first tap and reused on later taps.
        if (addPhotoDialog != null) {
            addPhotoDialog.show();
        } else {
            String[] items = new String[]{"从相册选择", "拍照"};
            addPhotoDialog = new AlertDialog.Builder(context)
                    .setTitle("添加照片")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                MediaStoreUtils.pickImage2(hostActivity, REQUEST_PICK_PICTURE);
                            } else if (which == 1) {
                                // This is the app-specific external pictures directory; it is null
                                // when external storage is unavailable, and then no photo is
                                // taken.
                                File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                                if (dir == null) {
                                    Toast.makeText(context, "外部存储目录不可用，不能进行拍照", Toast.LENGTH_LONG).show();
                                } else {
                                    // A name of the form "temp<millis>.jpg" gives each capture its
                                    // own file.
                                    String fileName = "temp" + System.currentTimeMillis() + ".jpg";
                                    takePhotoPath = dir.getPath() + File.separator + fileName;
                                    Log.d(TAG, "拍照保存路径：" + takePhotoPath);
                                    MediaStoreUtils.takePhoto(hostActivity, REQUEST_TAKE_PHOTO, takePhotoPath);
                                }
                            }
                        }
                    }).setNegativeButton("取消", null).setCancelable(true).create();
            addPhotoDialog.show();
        }
    }

    /**
     * 加号点击事件
     */
    private class AddOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            showAddPhotoDialog();
        }
    }

    /**
     * 删除图标点击事件
     */
    private class DelOnClickListener implements OnClickListener {
        /**
         * The position is captured at bind time. Every change triggers a rebind, which replaces
         * the listeners so indices stay in step with picPaths.
         */
        private int position;

        private DelOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // For example, removing index 0 from [a, b, c] leaves [b, c]. The refresh shifts the
            // thumbnails left and brings the add tile back, since the count drops below three.
            picPaths.remove(position);
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 图片点击事件
     */
    private class PicOnClickListener implements OnClickListener {
        private int position;

        private PicOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Passes the whole list and the tapped index, so the browser can start at that
            // picture.
            PhotoBrowseAct.startSelf(context, picPaths, position);
        }
    }

    /**
     * Lays out picture cells first, in picPaths order, followed by at most one add tile.
     */
    private class GridAdapter extends BaseAdapter {
        private static final int TYPE_PICTURE = 0;
        private static final int TYPE_ADD = 1;

        @Override
        public int getItemViewType(int position) {
            int picCount = picPaths.size();
            // With two pictures, positions 0 and 1 are pictures and position 2 is the add tile.
            return position < picCount ? TYPE_PICTURE : TYPE_ADD;
        }

        @Override
        public int getViewTypeCount() {
            // Declaring two types means the grid only hands back a recycled view of the same type,
            // which the tag cast and the add-tile reuse in getView rely on.
            return 2;
        }

        @Override
        public int getCount() {
            int picCount = picPaths.size();
            // Worked values: 0 pictures give 1 cell (add only), 2 give 3 cells (two pictures plus
            // add), and 3 give 3 cells with no add tile.
            return picCount < MAX_COUNT ? picCount + 1 : MAX_COUNT;
        }

        @Override
        public Object getItem(int position) {
            // The add tile has no path, so it yields an empty string.
            return getItemViewType(position) == TYPE_PICTURE ? picPaths.get(position) : "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            int type = getItemViewType(position);
            if (type == TYPE_PICTURE) {
                ViewHolder vh;
                if (convertView == null) {
                    vh = createPictureView();
                    convertView = vh.itemView;
                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }
                // Listeners are replaced on every bind, because a recycled cell may now show a
                // different position.
                vh.delView.setOnClickListener(new DelOnClickListener(position));
                vh.pictureIv.setOnClickListener(new PicOnClickListener(position));
                GlideHelper.displayImageNoPH(context, picPaths.get(position), vh.pictureIv);
                v = convertView;
            } else if (type == TYPE_ADD) {
                // The add tile is built only when no recycled view exists; a recycled one already
                // carries its image, size and click listener, so it is reused as is.
                if (convertView == null) {
                    ImageView addIv = new ImageView(context);
                    addIv.setImageResource(R.mipmap.image_select);
                    addIv.setScaleType(ImageView.ScaleType.FIT_XY);
                    addIv.setLayoutParams(new AbsListView.LayoutParams(gridSize, gridSize));
                    addIv.setOnClickListener(new AddOnClickListener());
                    v = addIv;
                } else {
                    v = convertView;
                }
            }
            return v;
        }

        private ViewHolder createPictureView() {
            FrameLayout frameLayout = new FrameLayout(context);
            // The cell root is a gridSize square, matching the column width set in the
            // constructor.
            frameLayout.setLayoutParams(new AbsListView.LayoutParams(gridSize, gridSize));

            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frameLayout.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            ImageView delView = new ImageView(context);
            FrameLayout.LayoutParams delViewLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // END gravity with no vertical gravity places the delete icon in the top end corner,
            // over the picture.
            delViewLp.gravity = Gravity.END;
            delView.setLayoutParams(delViewLp);
            delView.setImageResource(R.mipmap.icon_delete);
            frameLayout.addView(delView);

            ViewHolder vh = new ViewHolder();
            vh.itemView = frameLayout;
            vh.pictureIv = imageView;
            vh.delView = delView;
            return vh;
        }
    }

    /**
     * Holds a picture cell's root and its two image views; it is stored as the root's tag so
     * recycled cells skip rebuilding.
     */
    private class ViewHolder {
        private View itemView;
        private ImageView pictureIv;
        private ImageView delView;
    }
}
