/*
 * Scales views designed for a 1080×1920 screen to the real screen, and adds helpers for cache
 * directories, image-loader setup, bitmap resizing and looking up resource ids by name. The screen
 * size is stored in static fields the first time either adaptation method runs, and scaleByWidth
 * reads it from there. doLayoutScreenAdaptation walks a view tree and hands each child to
 * doScreenAdaptation, which rewrites sizes, minimum sizes, padding and margins in place. The
 * image-loader settings and the shared display options are built separately and used through
 * ImageLoader's singleton.
 */
package com.galvolix.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class UIUtils {

    /** 设计稿的基准宽度和高度. */
    public static final int DEF_WIDTH = 1080;
    /**
     * Only fixed heights that differ from the fixed width are scaled by this value. Every other
     * size is scaled by DEF_WIDTH.
     */
    public static final int DEF_HEIGHT = 1920;

    /** 当前屏幕的宽度和高度. */
    private static int mCurWidthPixels = 0;
    /**
     * Both stay 0 until an adaptation method measures the display. After that they keep their
     * values for the life of the process.
     */
    private static int mCurHeightPixels = 0;

    /**
     * 获取要写入的路径
     * 
     * @param ctx
     * @return
     */
    private static String getFileCachePath(Context ctx) {
        // All the cache paths below are built under the app's internal files directory.
        return ctx.getApplicationContext().getFilesDir().getAbsolutePath();
    }

    /**
     * 去除底下的虚拟按键
     * 
     * @param activity
     */
    @SuppressWarnings("deprecation")
    public static void hideBottomUIMenu(Activity activity) {
        // API 12 to 18 can only hide the navigation bar. From API 19 the status bar is hidden too,
        // and the sticky immersive flag lets the bars reappear briefly on a swipe. API 11 and
        // below are left unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = activity.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = activity.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public static void setTranslucentNavigation(Activity activity) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // The flag is ORed in so the window's other flags stay set, and setAttributes applies the
        // change.
        winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        win.setAttributes(winParams);
    }

    /**
     * 宽度在手机上具体占的比例.
     * 
     * @param val 原始尺寸
     * @return
     */
    private static int scaleByWidth(int val) {
        // The product is taken in int arithmetic before the float division, then truncated. On a
        // 720 px wide screen, 30 becomes 720*30/1080 = 20.
        return (int) (mCurWidthPixels * val / (float) DEF_WIDTH);
    }

    /**
     * 屏幕适配，针对子View进行适配.
     * 
     * @param view
     */
    public static void doScreenAdaptation(Context context, View view) {

        // The display is measured only while a stored size is still 0, so later calls reuse the
        // first measurement.
        if ((mCurWidthPixels == 0) || (mCurHeightPixels == 0)) { // 没有正确测量过

            DisplayMetrics outMetrics = new DisplayMetrics();
            ((WindowManager) (context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(outMetrics);

            mCurWidthPixels = outMetrics.widthPixels;
            mCurHeightPixels = outMetrics.heightPixels;
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = params.width;
        int height = params.height;

        // 改变长宽
        if ((width != ViewGroup.LayoutParams.WRAP_CONTENT)
                && (width != ViewGroup.LayoutParams.MATCH_PARENT)
                && (width != 0)) { // 不是wrap_content、match_parent或0

            // Fixed widths scale with screen width. On a 720 px screen, 540 becomes 360.
            // WRAP_CONTENT, MATCH_PARENT and 0 are kept as they are.
            params.width = (int) (mCurWidthPixels * width / (float) DEF_WIDTH);
        }
        if ((height != ViewGroup.LayoutParams.WRAP_CONTENT)
                && (height != ViewGroup.LayoutParams.MATCH_PARENT)
                && (height != 0)) {
            // This compares the original values, so a square stays square. On 720×1440, a 200×200
            // view becomes 133×133, whereas scaling the height by 1440/1920 would give 150.
            if (width == height) { // 正方形
                params.height = params.width;
            } else {

                params.height = (int) (mCurHeightPixels * height / (float) DEF_HEIGHT);
            }
        }
        // Every call scales the current values again, so adapting the same view twice shrinks or
        // grows it twice.
        view.setLayoutParams(params);

        // 最小宽度
        view.setMinimumWidth(scaleByWidth(view.getMinimumWidth()));
        // 最小高度
        view.setMinimumHeight(scaleByWidth(view.getMinimumHeight()));
        // 内间距
        view.setPadding(scaleByWidth(view.getPaddingLeft()), scaleByWidth(view.getPaddingTop()),
                scaleByWidth(view.getPaddingRight()), scaleByWidth(view.getPaddingBottom()));

        // 外间距
        if (params instanceof RelativeLayout.LayoutParams) {

            // All four margins, vertical ones included, follow the width ratio. Only
            // RelativeLayout and LinearLayout params have their margins scaled, and any other
            // params keep their margins.
            RelativeLayout.LayoutParams rlparams = (RelativeLayout.LayoutParams) params;
            rlparams.leftMargin = scaleByWidth(rlparams.leftMargin);
            rlparams.rightMargin = scaleByWidth(rlparams.rightMargin);
            rlparams.topMargin = scaleByWidth(rlparams.topMargin);
            rlparams.bottomMargin = scaleByWidth(rlparams.bottomMargin);
            view.setLayoutParams(rlparams);
        } else if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams llparams = (LinearLayout.LayoutParams) params;
            llparams.leftMargin = scaleByWidth(llparams.leftMargin);
            llparams.rightMargin = scaleByWidth(llparams.rightMargin);
            llparams.topMargin = scaleByWidth(llparams.topMargin);
            llparams.bottomMargin = scaleByWidth(llparams.bottomMargin);
            view.setLayoutParams(llparams);
        }
    }

    /**
     * 屏幕适配，给定的布局进行适配.
     * 
     * @param context
     * @param layout
     */
    public static void doLayoutScreenAdaptation(Context context, ViewGroup layout) {

        if ((mCurWidthPixels == 0) || (mCurHeightPixels == 0)) { // 没有正确测量过

            DisplayMetrics outMetrics = new DisplayMetrics();
            ((WindowManager) (context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(outMetrics);

            mCurWidthPixels = outMetrics.widthPixels;
            mCurHeightPixels = outMetrics.heightPixels;
        }

        // Depth-first: each child is adapted before its own children. The layout passed in is not
        // adapted itself.
        int childCount = layout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);
            doScreenAdaptation(context, child);

            if (child instanceof ViewGroup) {
                doLayoutScreenAdaptation(context, (ViewGroup) child);
            }
        }
    }

    /**
     * 获取游戏缓存路径.
     * 
     * @param ctx
     * @return
     */
    public static String getGameCachePath(Context ctx) {
        // The directory path is built under the files directory and handed to the library's
        // StorageUtils helper, and its absolute path is returned.
        File cacheDir = StorageUtils.getOwnCacheDirectory(ctx, getFileCachePath(ctx) + "/Cache/" + "kk_game");
        return cacheDir.getAbsolutePath();
    }

    /**
     * 获取本地游戏数据，已下载的游戏包信息.
     * 
     * @param context
     * @return
     */
    public static String getLocalGamePath(Context context) {

        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                getFileCachePath(context) + "/" + "Local" + "/" + "games");
        // The directory is created if it is missing, and the result of mkdirs is not checked.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        return cacheDir.getAbsolutePath();

    }

    /**
     * 初始化ImageLoader基本配置.
     */
    public static void initImageLoaderConfiguration(Context ctx) {

        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) (ctx.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(outMetrics);
        int width_pix = outMetrics.widthPixels;
        int height_pix = outMetrics.heightPixels;

        // One eighth of the maximum heap goes to the memory cache, for example 32 MB out of 256
        // MB.
        int memClass = (int) Runtime.getRuntime().maxMemory();
        int memoryCacheSize = memClass / 8;

        File cacheDir = StorageUtils.getOwnCacheDirectory(ctx, getFileCachePath(ctx) + "/" + "images"
                + "/" + "icon" + "/" + "cache");
        // Decoded images are limited to the screen size, and only one size of each image is kept
        // in memory. Three threads serve requests in LIFO order, so the newest requests load
        // first. Downloads use a 5 s connect timeout and a 30 s read timeout.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
                .memoryCacheExtraOptions(width_pix, height_pix)
                .memoryCache(new UsingFreqLimitedMemoryCache(memoryCacheSize))
                .memoryCacheSize(memoryCacheSize).denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .threadPoolSize(3)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(ctx, 5 * 1000, 30 * 1000)) // connectTimeout, readTimeout
                .build();

        // ImageLoader's singleton holds this configuration, so this must run before any image is
        // loaded through it.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Filled on the first call to getDisplayImageOptions and returned to every caller after that.
     */
    private static DisplayImageOptions options;

    /**
     * 返回DisplayImageOptions.
     * 
     * @return
     */
    public static DisplayImageOptions getDisplayImageOptions() {
        if (options != null) {
            return options;
        }
        // Images are cached on disk only, not in memory, and drawn with a 12 px corner radius.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                // 设定圆角
                .displayer(new RoundedBitmapDisplayer(12))
                .build();

        return options;
    }

    /**
     * 缩放图片.
     * 
     * @param bm
     * @param newWidth
     * @param newHeight
     * @return
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    public static int getId(Context ctx, String defType, String itemName) {
        // The name is looked up in the host app's package, and getIdentifier returns 0 when no
        // resource of that type and name exists.
        return ctx.getResources().getIdentifier(itemName, defType, ctx.getPackageName());
    }

    public static int getDrawableId(Context ctx, String itemName) {
        return getId(ctx, "drawable", itemName);
    }

    public static int getDimenId(Context ctx, String itemName) {
        return getId(ctx, "dimen", itemName);
    }

    public static int getStyleId(Context ctx, String itemName) {
        return getId(ctx, "style", itemName);
    }

    public static int getViewId(Context ctx, String itemName) {
        return getId(ctx, "id", itemName);
    }

    public static int getStringId(Context ctx, String itemName) {
        return getId(ctx, "string", itemName);
    }

    /**
     * Each of these wrappers fixes the resource type passed to getId, so the result is 0 for an
     * unknown name.
     */
    public static int getLayoutId(Context ctx, String itemName) {
        return getId(ctx, "layout", itemName);
    }
}
