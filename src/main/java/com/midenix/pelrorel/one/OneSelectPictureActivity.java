/*
 * Lets the user pick images from device folders or take a photo, with the chosen paths collected
 * in the shared Constants.mSelectedImage list. Once storage permission is granted, loadImages
 * queries MediaStore on a worker thread, builds one ImageFloder per parent folder and picks a
 * folder to show first, then posts 0x110 to the handler. The handler fills the grid and builds the
 * folder popup on the main thread, and choosing a folder in that popup calls selected, which
 * rebuilds the grid. The open mode and pick limit read in onCreate decide whether confirming or a
 * camera result closes the screen, crops the photo or opens the upload page.
 */
package com.midenix.pelrorel.one;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyup.common.utils.StringUtils;
import com.flyup.common.utils.UIUtils;
import com.midenix.pelrorel.R;
import com.midenix.pelrorel.model.bean.ImageFloder;
import com.midenix.pelrorel.one.myspace.album.OneMySpacePhotoActivity;
import com.midenix.pelrorel.one.myspace.uploadimg.OneSpaceUploadImageActivity;
import com.midenix.pelrorel.one.signinlogin.OneMyAdapter;
import com.midenix.pelrorel.presenter.SelectPicturePresenter;
import com.midenix.pelrorel.util.Constants;
import com.midenix.pelrorel.util.DialogUtils;
import com.midenix.pelrorel.util.IntentUtils;
import com.midenix.pelrorel.util.LogUtil;
import com.midenix.pelrorel.util.PhotoUtils;
import com.midenix.pelrorel.util.StringUtil;
import com.midenix.pelrorel.util.ToolsUtil;
import com.midenix.pelrorel.view.ISelectPictureView;
import com.midenix.pelrorel.view.custome.ListImageDirPopupWindow;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * 图片选择界面
 */

public class OneSelectPictureActivity extends OneBaseActivity implements OneMyAdapter.MyAdapterListener,
        ISelectPictureView, ListImageDirPopupWindow.OnImageDirSelectedListener {
    private ImageView backButton;
    private TextView confirmButton;
    private GridView gridView;
    private LinearLayout chooseDirLayout;
    private ProgressDialog progressDialog;
    /**
     * Rebuilt each time a folder is shown, in the handler and in selected, and given this activity
     * as its listener.
     */
    private OneMyAdapter adapter;
    /**
     * 当前文件夹下的图片名
     */
    private List<String> imageNames;
    /**
     * Filled only by the worker thread in loadImages and read by the handler after the 0x110
     * message, so the popup sees the finished list with the picked folder moved to index 0.
     */
    private List<ImageFloder> folders = new ArrayList<>();
    /**
     * 当前展示的图片文件夹
     */
    private File currentDir;
    /**
     * 当前展示的文件夹中的图片数量
     */
    private int largestFolderCount = 0;
    //屏幕高度
    private int screenHeight;
    //最多可选择的图片数量
    private int pickLimit;
    /**
     * Runs on the main thread once the background scan posts 0x110, so views may be touched here.
     * The grid and the folder popup are set up only here, unless the screen is already destroyed.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // The scan can finish after the screen is gone, and then no view or popup is touched.
            if (isDestroyed()) {
                return;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            //为View绑定数据
            if (currentDir == null) {
                // currentDir stays null when the cursor was null or no row had a usable parent
                // folder, so no folder was picked.
                Toast.makeText(getApplicationContext(), "擦，一张图片没扫描到", Toast.LENGTH_SHORT).show();
                final List<String> names = imageNames;
                // Fallback grid of plain text cells; getCount treats a null list as empty, so the
                // grid is blank when no names were loaded.
                gridView.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return names == null ? 0 : names.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return names.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView textView = convertView instanceof TextView
                                ? (TextView) convertView : new TextView(OneSelectPictureActivity.this);
                        textView.setText(names.get(position));
                        return textView;
                    }
                });
            } else {
                // The names come from listing the folder on disk, newest first, not from the
                // cursor rows.
                imageNames = listImageNames(currentDir);//获取指定文件夹下所有图片的名
                adapter = new OneMyAdapter(OneSelectPictureActivity.this, imageNames, R.layout.grid_item, currentDir.getAbsolutePath(), pickLimit,openMode);
                adapter.setMyAdapterListener(OneSelectPictureActivity.this);
                gridView.setAdapter(adapter);
            }

            /**
             * 初始化展示文件夹的popupWindw
             */
            dirPopup = new ListImageDirPopupWindow(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.7),
                    folders, LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.list_dir, null));
            // The window is dimmed to 0.3 alpha when the popup opens, and this listener restores
            // full opacity however the popup closes, including through selected.
            dirPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    //恢复背景透明度
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);
                }
            });
            // Folder picks in the popup arrive in selected.
            dirPopup.setOnImageDirSelectedListener(OneSelectPictureActivity.this);
        }

    };
    /**
     * Read once from the key_open_selectpic extra; passed to each adapter and, as text, to the
     * crop call.
     */
    int openMode;
    /**
     * 所有文件夹中的图片总数
     */
    private int totalImageCount = 0;
    /**
     * 临时的辅助类，用于防止同一个文件夹的多次扫描
     */
    private HashSet<String> scannedDirs = new HashSet<>();
    /**
     * Null until the handler first runs after a scan.
     */
    ListImageDirPopupWindow dirPopup;
    /**
     * Set by startCamera just before the camera opens and checked in onActivityResult for request
     * 4247 before the path joins the selection.
     */
    private String capturedPhotoPath;
    /**
     * Anchor that the folder popup drops down from.
     */
    RelativeLayout bottomLayout;
    private SelectPicturePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Every way out of this screen returns result code 1.
        setResult(1);
        Intent intent = getIntent();
        // 10, MY_SPACE_PHOTO_SELECT and 8200 are the open modes this screen reacts to. Any other value falls
        // through to the default paths.
        openMode = intent.getIntExtra("key_open_selectpic", 0);
        // Defaults to 9 when the extra is missing, so the button first reads 完成  0/9.
        pickLimit = intent.getIntExtra("KEY_SELECTPIC_LIMIT", 9);
        screenHeight = UIUtils.getScreenHeight();
        backButton = (ImageView) findViewById(R.id.back);
        confirmButton = (TextView) findViewById(R.id.confirm);
        gridView = (GridView) findViewById(R.id.id_gridView);
        chooseDirLayout = (LinearLayout) findViewById(R.id.id_choose_dir);
        bottomLayout = (RelativeLayout) findViewById(R.id.id_bottom_ly);
        // With a limit of 1 the confirm button is hidden and setNumText never updates it.
        if (pickLimit == 1) {
            confirmButton.setVisibility(View.INVISIBLE);
        } else {
            confirmButton.setText("完成  0/" + pickLimit+"");
        }
        // Mode 10 overrides any passed limit after the button text was set and forces single
        // selection.
        if (openMode == 10) {
            confirmButton.setVisibility(View.INVISIBLE);
            pickLimit = 1;
        }

        chooseDirLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before the scan posts its message dirPopup is null, so a tap here does nothing.
                if (dirPopup != null) {
                    dirPopup.setAnimationStyle(R.style.anim_popup_dir);
                    dirPopup.showAsDropDown(bottomLayout, 0, 0);
                    //设置背景透明度
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = .3f;
                    getWindow().setAttributes(lp);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode MY_SPACE_PHOTO_SELECT may open the upload page only with at least one entry in the shared
                // selection.
                if (openMode == OneMySpacePhotoActivity.MY_SPACE_PHOTO_SELECT) {
                    if (Constants.mSelectedImage.size() == 0) {
                        UIUtils.showToastSafe("您还未选择图片");
                    } else {
                        openUploadPage();
                    }
                } else if (openMode == 8200) {
                    // Mode 8200 only finishes; any other mode goes through closeActivity, which
                    // also finishes.
                    finish();
                }else {
                    closeActivity();
                }
            }
        });
        presenter = new SelectPicturePresenter(this);

        //6.0 权限动态申请
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 2)) {
            // Request code 2 matches the branch in onRequestPermissionsResult that calls
            // loadImages once access is granted.
            loadImages();
        }
    }

    /**
     * 利用contentProvider加载图片
     */
    private void loadImages() {
        // Without mounted external storage no scan runs and no 0x110 message is posted, so the
        // grid and folder popup stay unset.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }

        // 显示进度条
        if (progressDialog == null || !progressDialog.isShowing()) {
            // A dialog that is still showing is reused rather than stacking a second one.
            progressDialog = ProgressDialog.show(this, null, "正在加载...");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = OneSelectPictureActivity.this.getContentResolver();
                // Only JPEG and PNG rows are returned, newest modification first, which decides
                // the cover image recorded for each folder.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED + " DESC");

                ImageFloder systemDir = null;
                boolean isFindSysDir = false;
                // The 0x110 message is sent with or without a cursor, so the progress dialog is
                // always dismissed. Without a cursor no folder is found.
                if (mCursor != null) {
                    Log.e("TAG", mCursor.getCount() + "");
                    while (mCursor.moveToNext()) {
                        // 获取图片的路径
                        String path = mCursor.getString(mCursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                        // Rows without a file path or without a parent folder are skipped.
                        if (StringUtil.isEmpty(path)) {
                            continue;
                        }

                        Log.e(TAG, path);
                        // 获取该图片的父路径名
                        File imageFile = new File(path);
                        File parentDir = imageFile.getParentFile();
                        if (parentDir == null) {
                            continue;
                        }
                        String dirPath = parentDir.getAbsolutePath();
                        ImageFloder imageFloder;
                        // 利用一个HashSet防止多次扫描同一个文件夹
                        if (scannedDirs.contains(dirPath)) {
                            continue;
                        } else {
                            // Only the first row of each folder creates an entry; later rows from
                            // the same folder are skipped, so each folder is counted once.
                            scannedDirs.add(dirPath);
                            imageFloder = new ImageFloder();
                            imageFloder.setDir(dirPath);
                            // Because rows arrive newest first, this path is the folder's newest
                            // image.
                            imageFloder.setFirstImagePath(path);
                        }
                        //只统计图片文件
                        String[] picPaths = parentDir.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                return PhotoUtils.isPhotoPath(filename);
                            }
                        });
                        // Counts files on disk that PhotoUtils.isPhotoPath accepts, not cursor
                        // rows, and is 0 when the folder cannot be listed.
                        int picSize = picPaths != null ? picPaths.length : 0;
                        totalImageCount += picSize;

                        imageFloder.setCount(picSize);
                        folders.add(imageFloder);
                        //系统相册用户浏览最多的相册，需要优先展示
                        if (dirPath.toLowerCase().contains("dcim/camera") || dirPath.toLowerCase().contains("dcim/photo")) {
                            // A camera folder wins regardless of size, and a later camera folder
                            // replaces an earlier one. Example: folders seen as A(5), B(12),
                            // DCIM/Camera(3), C(20) leave currentDir on DCIM/Camera with
                            // largestFolderCount 3, and C is ignored because isFindSysDir is set.
                            // Before any camera folder, only a strictly larger count replaces the
                            // pick, so ties keep the earlier folder.
                            largestFolderCount = picSize;
                            currentDir = parentDir;
                            systemDir = imageFloder;
                            isFindSysDir = true;
                            LogUtil.e(TAG, "找到系统相册--->" + dirPath + "---mPicsSize>" + largestFolderCount);
                        } else {
                            if (picSize > largestFolderCount && !isFindSysDir) {
                                largestFolderCount = picSize;
                                currentDir = parentDir;
                                systemDir = imageFloder;
                            }
                        }

                    }

                    //选中的文件夹移到列表首位
                    if (systemDir != null) {
                        // The picked folder is marked checked and moved to the front of the list
                        // the popup shows.
                        systemDir.setChecked(true);
                        if (folders.remove(systemDir))
                            folders.add(0, systemDir);
                    }
                    mCursor.close();
                    // 扫描完成，辅助的HashSet也就可以释放内存了
                    scannedDirs = null;
                }
                handler.sendEmptyMessage(0x110);
            }
        }).start();

    }

    /**
     * 为指定目录返回所有图片的名
     * 相册按照最后修改时间排序
     *
     * @return 指定的文件夹的图片的名字
     */
    private List<String> listImageNames(File dir) {
        // Returns null, not an empty list, when listFiles gives null, and callers pass that null
        // on to the adapter.
        List<String> names = null;
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return PhotoUtils.isPhotoPath(filename);
            }
        });
        if (files != null) {
            List<File> fileList = Arrays.asList(files);
            // Sorts newest first: lastModified values 200 and 100 compare as -1, putting the 200
            // file ahead; equal times compare as 0 and, since the sort is stable, keep their
            // listing order.
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File file, File t1) {
                    return file.lastModified() > t1.lastModified() ? -1 : (file.lastModified() == t1.lastModified() ? 0 : 1);
                }
            });
            names = new ArrayList<>();
            for (File file1 : fileList) {
                names.add(file1.getName());
            }
        }
        return names;
    }

    @Override
    public void startCamera() {
        // Request code 1 matches the branch in onRequestPermissionsResult that calls startCamera
        // again after a grant; without the permission nothing opens here.
        boolean permission=checkSelfPermission(Manifest.permission.CAMERA, 1);

        //启动拍照获取图片
        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            if (permission) {
                // resolveActivity returns null when no app handles ACTION_IMAGE_CAPTURE, and then
                // no file is created.
                if (takeIntent.resolveActivity(getPackageManager()) != null) {
                    File captureFile = null;
                    try { // Create an image file name
                        // createTempFile adds random characters between this prefix and .jpg, so
                        // two shots in the same second still get distinct files in the app's
                        // external Pictures folder.
                        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
                        captureFile = File.createTempFile(imageFileName, ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                        //获取拍摄照片的绝对路径
                        capturedPhotoPath = captureFile.getAbsolutePath();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        ToolsUtil.showToast(this, "无法创建照片文件");
                    }
                    if (captureFile != null) {
                        //传递文件地址打开系统相机app
                        Uri fileUri = FileProvider.getUriForFile(this, "com.pelrorel.dxsp.fileprovider", captureFile);
                        takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        // The camera writes into captureFile, and onActivityResult picks it up
                        // through capturedPhotoPath.
                        startActivityForResult(takeIntent, 4247);
                    }
                }
             }

        }catch (ActivityNotFoundException e){
            e.printStackTrace();
        }
    }

    @Override
    public void selected(ImageFloder floder) {
        // Replaces the shown folder and rebuilds the adapter so the grid starts from that folder's
        // newest image; dismissing the popup then restores window opacity through its dismiss
        // listener.
        currentDir = new File(floder.getDir());
        imageNames = listImageNames(currentDir);
        adapter = new OneMyAdapter(OneSelectPictureActivity.this, imageNames, R.layout.grid_item, currentDir.getAbsolutePath(), pickLimit,openMode);
        adapter.setMyAdapterListener(OneSelectPictureActivity.this);
        gridView.setAdapter(adapter);
        dirPopup.dismiss();
    }

    @Override
    public void showToast() {
        // With the default limit of 9 the message reads 亲，一次最多选择9张.
        ToolsUtil.showToast(this, "亲，一次最多选择" + pickLimit + "张");
    }

    @Override
    public void setNumText(int count) {
        // Example: with a limit of 9 and 3 picks the button reads 完成 3/9.
        if (pickLimit != 1) {
            confirmButton.setText("完成 " + count + "/" + pickLimit+"");
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the scan dialog when the screen goes away before the 0x110 message arrives,
        // because the handler skips its work then.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void closeActivity() {
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtil.e(TAG, "-result onActivityResult-->");
        switch (requestCode) {
            case 4247:
                // A RESULT_OK counts only when startCamera recorded a path; the photo is appended
                // to the shared selection before deciding where to go.
                if (resultCode == Activity.RESULT_OK && !StringUtils.isEmpty(capturedPhotoPath)) {
                    LogUtil.e(TAG, "-result mCaptuePhotoFile.exists()-->" + capturedPhotoPath);
                    Constants.mSelectedImage.add(capturedPhotoPath);
                    // Single-pick mode sends entry 0 of the shared selection to cropping, passing
                    // openMode as text, then closes this screen.
                    if (pickLimit == 1) {
                        IntentUtils.cropImage(this, Constants.mSelectedImage.get(0), false, openMode + "");
                        closeActivity();
                    } else if (openMode == OneMySpacePhotoActivity.MY_SPACE_PHOTO_SELECT) {
                        openUploadPage();
                        finish();
                    } else {
                        closeActivity();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled capture only logs, and the screen stays open for more picks.
                    LogUtil.e(TAG, "-result cancle-->");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the upload page with no extras and closes this screen; the picks made here are held
     * in Constants.mSelectedImage.
     */
    final void openUploadPage() {
        startActivity(new Intent(this, OneSpaceUploadImageActivity.class));
        finish();
    }

    @Override
    public void onUploadPictureSuccess() {
        // Closes the progress dialog opened through DialogUtils and leaves the screen; on failure
        // the screen stays open after the toast.
        DialogUtils.closeProgressDialog();
        UIUtils.showToastSafe("上传成功");
        finish();
    }

    @Override
    public void onUploadPictureFail() {
        DialogUtils.closeProgressDialog();
        UIUtils.showToastSafe("上传失败");
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as when the request is interrupted, is handled like a denial and
        // shows a toast pointing to settings.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                UIUtils.showLongToast("请先在设置中打开拍照权限");
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                UIUtils.showLongToast("请先在设置中打开读取相册权限");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
