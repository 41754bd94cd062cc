/*
 * Holds state for the whole app. At startup it restores the saved user from shared preferences,
 * starts location tracking, sends crash reports to a single sender and creates the cache folders
 * on external storage. Activities then read and replace the shared user, user type, tabs, item
 * list and network flags through it. updateLocation stores each new fix in poiManager, copies the
 * coordinates into the user and posts them to the server. loadBitmap serves images from the cache
 * folders: the network flags decide whether the server is contacted at all, it checks the server's
 * modification time at most once per URL per process, and it downloads again when the local copy
 * is missing or stale.
 */
package com.obreza.youyuan.utility;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obreza.youyuan.MainActivity;
import com.obreza.youyuan.PartyTab;
import com.obreza.youyuan.R;
import com.obreza.youyuan.WeiboSession;
import com.obreza.youyuan.location.LocationTracker;
import com.obreza.youyuan.location.POIManager;
import com.obreza.youyuan.model.PlaceInfo;
import com.obreza.youyuan.model.User;
import com.obreza.youyuan.model.UserProfile;
import com.obreza.youyuan.net.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * ACRA.init in onCreate reads this annotation; onCreate then replaces every report sender, so
 * reports go only to CrashReportUploader.
 */
@ReportsCrashes(formKey = "")
public class YouYuanApplication extends Application {

    // Tab reference
    PartyTab[] tabs = new PartyTab[3];

    // Consecutive unknown-host failures while loading images
    int failCount = 0;

    /**
     * loadBitmap skips the server whenever this or serverState is OFFLINE. It changes only through
     * setNetworkState or a direct write; getCurrentNetworkState does not update it.
     */
    public NetworkState networkState = NetworkState.NORMAL;

    /**
     * loadBitmap sets this to OFFLINE after repeated unknown-host failures. This class never sets
     * it back to NORMAL, so from then on loadBitmap only reads the local copy of each image.
     */
    public NetworkState serverState = NetworkState.NORMAL;

    public NetworkState locationState = NetworkState.NORMAL;

    public boolean allowNetwork = true;

    public boolean allowDownload = true;

    private boolean sessionReady;

    // Check for SD Card
    public boolean sdCardAvailable = false;

    /**
     * External-storage folder for all cached files, ending in a slash; the two cache paths below
     * are built by appending to it.
     */
    public String rootPath;

    File appDir;

    /**
     * rootPath + "User/weibo/". loadBitmap stores weibo images beneath it and returns null for
     * names that resolve outside it.
     */
    public String weiboCachePath;

    /**
     * rootPath + "User/reg/", created in onCreate if absent.
     */
    public String regCachePath;

    // TAG
    static final String TAG = YouYuanApplication.class.getSimpleName();

    // Charset
    static final Charset GB2312_CHARSET = Charset.forName("GB2312");

    static String startByOtherActivityAction = "com.obreza.productguide.BuyActivity.StartByOtherActivity";

    static String errorMarker = "ERROR";

    final String serialFileNameKey = "com.obreza.productguide.SerialFileName";

    final String serialSloganKey = "com.obreza.productguide.SerialSlogan";

    final String serialPageFeatureUrlKey = "com.obreza.productguide.SerialPageFeatureUrl";

    final String galleryPicUrlKey = "com.obreza.productguide.GalleryPicUrl";

    final String gallerySmallPicUrlKey = "com.obreza.productguide.GallerySmallPicUrl";

    final String galleryPicDescKey = "com.obreza.productguide.GalleryPicDesc";

    final String galleryVideoUrlKey = "com.obreza.productguide.GalleryVideoUrl";

    final String gallerySnsDesKey = "com.obreza.productguide.GallerySNSDes";

    final String gallerySnsUrlKey = "com.obreza.productguide.GallerySNSUrl";

    final String stringIndexKey = "com.obreza.productguide.StringIndex";

    final String resultIdsKey = "com.obreza.productguide.ResultIds";

    final String searchKeyWordsKey = "com.obreza.productguide.SearchKeyWords";

    final String searchReqKey = "com.obreza.productguide.SearchReq";

    final String resultTypeKey = "com.obreza.productguide.ResultType";

    final String compareIdsKey = "com.obreza.productguide.CompareIds";

    final String videoUrlKey = "com.obreza.productguide.VideoUrl";

    final String modelIdKey = "com.obreza.productguide.ModelId";

    final String colorPosKey = "com.obreza.productguide.ColorPos";

    final String categoryNameKey = "com.obreza.productguide.CategoryName";

    final String categoryIdKey = "com.obreza.productguide.CategoryId";

    final String keyWordKey = "com.obreza.productguide.KeyWord";

    final String gallerySerialNameKey = "com.obreza.productguide.GallerySerialName";

    final String prevActivityTagKey = "com.obreza.productguide.PrevActivityTag";

    final String backFlagKey = "com.obreza.productguide.BackFlag";

    final String historyBundleKey = "com.obreza.productguide.HistoryBundle";

    final String previousHistoryBundleKey = "com.obreza.productguide.PreviousHistoryBundle";

    final String wifiType = "WIFI";

    final String allNetworkType = "ALL_NETWORK_TYPE";

    // ---------------------------------------------------------------------------------
    final String emptyValue = "--";

    final String comingStatus = "coming";

    final String encodedLabelOne = "\u9357\u51b2\u76a2\u6d93\u5a42\u7af6";

    final String soldOutStatus = "soldout";

    final String encodedLabelTwo = "\u9366\u3127\u568e\u935e\ue1be\u7d7c";
    // ---------------------------------------------------------------------------------

    // Image URLs already checked against the server in this session
    List cachedUrls = new ArrayList();

    public Animation slideLeftOutAnim;

    public Animation slideRightInAnim;

    List pendingRequests = new ArrayList();

    int unusedCountV = 0;

    int unusedCountW = 0;

    /**
     * Shared by every file decode in loadBitmap. It is built in onCreate, so it is null before
     * that.
     */
    BitmapFactory.Options bitmapOptions;

    /**
     * Size of each read in loadBitmap's download loop, in bytes.
     */
    final int bufferSize = 1024;

    /**
     * 12 * 1024 = 12288 bytes, given to bitmapOptions as the decoder's temporary buffer.
     */
    final int tempStorageSize = 12 * 1024;

    final int backgroundColor = 0xff444444;

    // Last known location and place search
    public POIManager poiManager;

    // Location updates
    LocationTracker locationTracker;

    protected String pendingName = null;

    protected String pendingToken = null;

    /**
     * Never null after onCreate. updateLocation only posts coordinates while this is non-null.
     */
    protected User userProfile = null;

    ArrayList items;

    protected UserProfile userSettings = null;

    protected PlaceInfo profileStore = null;

    protected double latitude = 0;

    protected double longitude = 0;

    /**
     * Set by onCreate to "visitor", "weiboUser" or "regUser". updateLocation compares it with
     * "visitor", so it must be non-null whenever userProfile is.
     */
    public String userType;

    public boolean loading = false;

    /**
     * Starts true and follows updateLocation: it becomes false after a non-null fix and true again
     * after a null one.
     */
    public boolean noPlaceMode = true;

    public MainActivity mainActivity;

    /**
     * tabId indexes the three-slot array, so only 0 to 2 are valid. A slot is null until setTab
     * fills it, and again after setUserProfile clears all slots.
     */
    public final PartyTab getTab(int tabId) {
        return tabs[tabId];
    }

    public final ArrayList getItems() {
        return items;
    }

    /**
     * Records a new fix and, when a user is loaded, pushes the coordinates both into userProfile
     * and to the server. The coordinates are read back from poiManager rather than from the
     * argument.
     */
    public final void updateLocation(Location location) {
        // Runs before the null check, so a null location is passed to poiManager as well.
        poiManager.setLocation(location);
        if (location != null) {
            // Get the new coordinate.
            Double currentLocation[] = { poiManager.getLocation()
                    .getLatitude(), poiManager.getLocation().getLongitude() };
            noPlaceMode = false;
            // Upload the new coodinate to web service provider
            if (userProfile != null) {
                Log.d(TAG, " HAS PLACE.");
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Visitors are reported to the server under User.UNSET_ID instead of their own id.
                // Both branches update the in-memory profile in the same way and mark it online.
                if (userType.equals("visitor")) {
                    params.add(new BasicNameValuePair("userId",String.valueOf(User.UNSET_ID)));
                    userProfile.setLatitude(currentLocation[0]);
                    userProfile.setLongitude(currentLocation[1]);
                    userProfile.setOnline(true);
                } else {
                    params.add(new BasicNameValuePair("userId",userProfile.getUserId().toString()));
                    userProfile.setLatitude(currentLocation[0]);
                    userProfile.setLongitude(currentLocation[1]);
                    userProfile.setOnline(true);
                }
                params.add(new BasicNameValuePair("latitude",currentLocation[0].toString()));
                params.add(new BasicNameValuePair("longitude",currentLocation[1].toString()));

                try {
                    org.json.JSONObject result = HttpHelper.postForm(
                            "http://api.example/updateUser.php",
                            params);
                    // Only the code 10000 in user_update_result counts as success. Any other
                    // number goes to the failure log, while a missing key or a non-numeric value
                    // throws into the catch below.
                    if (Integer.parseInt(result.get(
                            "user_update_result").toString())
                        == 10000){
                        Log.d(TAG, "Update user location succeed, will notify the partyActivity");
                    }
                    else{
                        Log.d(TAG, "Update user location failed");
                    }
                } catch (Exception e) {
                    // Every failure, whether from the network call or the JSON, is printed and
                    // swallowed, so this method never throws to its caller. The in-memory profile
                    // keeps the new coordinates either way.
                    e.printStackTrace();
                }
            }
        } else {
            noPlaceMode = true;
            Log.d(TAG, " NO PLACE MODE.");
        }
    }

    public final String getUserType() {
        return userType;
    }

    public final boolean getNoPlaceMode() {
        return noPlaceMode;
    }

    public final User getUserProfile() {
        return userProfile;
    }

    /**
     * Asks the ConnectivityManager directly each time. It returns NORMAL only when an active
     * network exists and reports itself connected; no active network at all gives OFFLINE.
     */
    public final NetworkState getCurrentNetworkState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return NetworkState.NORMAL;
        } else {
            return NetworkState.OFFLINE;
        }
    }


    public final MainActivity getMainActivity() {
        return mainActivity;
    }

    public final void setTab(PartyTab partyTab, int tabId) {
        tabs[tabId] = partyTab;
    }

    public final void setItems(ArrayList items) {
        this.items = items;
    }

    /**
     * ready is unboxed, so passing null throws NullPointerException.
     */
    public final void setSessionReady(Boolean ready) {
        this.sessionReady = ready;
    }

    public final void setNetworkState(NetworkState ready) {
        this.networkState = ready;
    }

    /**
     * Switching user drops the data held for the previous one.
     */
    public final void setUserProfile(User up) {
        this.userProfile = up;
        // The lists fetched for the user before are fetched again for this one
        items = null;
        // Replaced with a fresh array of the same length (3 slots), all null, so getTab returns
        // null until each tab registers again.
        tabs = new PartyTab[tabs.length];
    }

    public final void setMainActivity(MainActivity activity){
        this.mainActivity = activity;
    }

    public final void setUserType(String userType){
        this.userType = userType;
    }

    /**
     * The order below matters: the user is restored first, then tracking starts, then crash
     * reporting is set up, and last come the storage folders, animations and decode options that
     * loadBitmap relies on.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Get the initial information from the sharepreference file
        SharedPreferences share_pref = getSharedPreferences("youyuan_config",
                Context.MODE_PRIVATE);
        // Read the saved user information into memory.
        String username = share_pref.getString("username", null);
        String weibo_id = share_pref.getString("weiboId", null);
        String userId = share_pref.getString("userId",null);
        String portrait = share_pref.getString("portrait", null);
        WeiboSession weiboSession = new WeiboSession(getApplicationContext());
        userProfile = new User();
        // A saved username with a weiboId means a weibo login; a username alone means a registered
        // user; no username means a visitor.
        if (username != null) {
            if (weibo_id != null) {
                // The weibo_id is available so the user is using weibo user
                // authentication
                if (weiboSession.loadCredentials()) {
                    // fetchUserInfo supplies the name at index 0, the weibo id at 1 and the
                    // portrait at 2. A null result leaves those fields unset, but the user still
                    // becomes a weiboUser.
                    String userInformation[] = weiboSession.fetchUserInfo();
                    if (userInformation != null) {
                        userProfile.setPortrait(userInformation[2]);
                        userProfile.setUsername(userInformation[0]);
                        // Long.parseLong throws NumberFormatException on a non-numeric id, and
                        // that would abort onCreate; the saved userId parses below carry the same
                        // rule.
                        userProfile.setWeiboId(Long
                                .parseLong(userInformation[1]));
                    }
                    if(share_pref.getString("userId",null) != null){
                        userProfile.setUserId(Long.parseLong(share_pref.getString("userId", null)));
                    }
                    userType = "weiboUser";
                } else {
                    // Without its stored credentials the saved Weibo user starts as a visitor
                    userType = "visitor";
                }
            }
            else {
                userProfile.setUsername(username);
                if(userId != null){
                    userProfile.setUserId(Long.parseLong(share_pref.getString("userId", null)));
                }
                if(portrait != null){
                    userProfile.setPortrait(share_pref.getString("portrait", null));
                }
                userType = "regUser";
            }
        } else {
            // Only this branch sets UNSET_ID. A saved weibo user whose credentials fail to load
            // also becomes a visitor, but keeps an unset id.
            userProfile.setUserId(User.UNSET_ID);
            userType = "visitor";
        }
        // Initialize the location tracking and start the updates.
        poiManager = new POIManager();
        locationTracker = new LocationTracker(this);
        locationTracker.startUpdates();

        // Set the Acra settings
        ACRA.init(this);
        // ACRA.init must run before getErrorReporter is used. Removing all senders before setting
        // this one leaves CrashReportUploader as the only destination for reports.
        CrashReportUploader crashReportSender = new CrashReportUploader("http://203.0.113.10/acra/getReport.php");
        ACRA.getErrorReporter().removeAllReportSenders();
        ACRA.getErrorReporter().setReportSender(crashReportSender);

        // sdCardAvailable only decides whether loadBitmap writes downloads to disk. The folders
        // below are created whatever the mount state, and the results of mkdirs are not checked.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            sdCardAvailable = true;
        }
        else{
            sdCardAvailable = false;
        }

        Log.d(TAG, Environment.getExternalStorageDirectory().toString());
        rootPath = Environment.getExternalStorageDirectory().getPath()+"/YouYuan/";
        Log.d(TAG, rootPath);
        appDir = new File(rootPath);
        if(!appDir.exists()){
            appDir.mkdirs();
        }
        weiboCachePath = rootPath+"User/weibo/";
        File dir = new File(weiboCachePath);
        if(!dir.exists()){
            dir.mkdirs();
        }

        regCachePath = rootPath+"User/reg/";
        dir = new File(regCachePath);
        if(!dir.exists()){
            dir.mkdirs();
        }

        slideLeftOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        slideRightInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);

        // These options are reused by the file decodes in loadBitmap: no dithering, purgeable
        // pixel memory, and a fixed 12288-byte temporary buffer so that each decode does not
        // allocate its own.
        this.bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inDither = false;
        bitmapOptions.inPurgeable = true;
        this.bitmapOptions.inTempStorage = new byte[tempStorageSize];

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Returns an image by name, or null. type chooses how the name maps to a local file and a
     * download URL. The local copy is used as is when the network or server is marked OFFLINE or
     * the URL was already checked in this process. Otherwise the server's Last-Modified time
     * decides whether the copy is current or must be downloaded again.
     */
    public final Bitmap loadBitmap(String fileName, String type) {

        // A null or blank name gives null before type is looked at.
        if(fileName == null || fileName.trim().length()==0){
            return null;
        }

        String newLocalFile = null;

        String fetchUrl = null;

        String fetchFolder = null;

        // The weibo type matches without regard to case, the server type only exactly. Any other
        // type leaves newLocalFile, fetchUrl and fetchFolder null.
        if(type.equalsIgnoreCase(AppConstants.WEIBO_IMAGE_TYPE)){
            // Weibo images are cached under the weibo cache path without the URL's first 22 characters
            newLocalFile = weiboCachePath+fileName.substring(22);
            // The canonical form of the local path must stay inside weiboCachePath; a name whose
            // suffix climbs out with ../ segments gets null.
            if (!isInsideFolder(weiboCachePath, newLocalFile)) {
                return null;
            }
            // Needs the last '/' at index 22 or later, or substring throws. The result is the
            // folder the downloaded file is written into.
            fetchFolder = weiboCachePath+fileName.substring(22,fileName.lastIndexOf("/"));
            fetchUrl = fileName;
        }else if (type.equals(AppConstants.SERVER_IMAGE_TYPE)){
            // Server images use the name itself as the local path and as the part after
            // SERVER_BASE_URL. The name must contain a '/', or the substring for fetchFolder
            // throws.
            newLocalFile = fileName;
            fetchUrl = AppConstants.SERVER_BASE_URL + fileName;
            fetchFolder = fileName.substring(0,fileName.lastIndexOf("/"));
        }


        Bitmap bitmap = null;

        try {
            boolean fileExists = false;

            File file = new File(newLocalFile);

            if (file.exists() && file.isFile()) {
                fileExists = true;
            }

            // Without the network, or once the URL was checked, only the local copy is used
            if ((this.networkState == NetworkState.OFFLINE)
                    || (this.serverState == NetworkState.OFFLINE)
                    || cachedUrls.contains(fileName)) {
                // With no local copy, this path gives null. An existing copy is decoded by the
                // shared block after the else.
                if (!fileExists) {
                    return bitmap;
                }
            } else {

                try {
                    // This first connection is used only for the Last-Modified header; the body
                    // comes from a second connection that is opened after this one is closed.
                    HttpURLConnection connection = (HttpURLConnection) new URL(fetchUrl).openConnection();
                    // HttpURLConnection gives 0 when the server sends no Last-Modified header. A
                    // file stamped with 0 then also counts as current.
                    long modified = connection.getLastModified();

                    // The local copy is still valid when it carries the server's modification time
                    if (fileExists) {
                        // For example, a file saved earlier with setLastModified(T) is reused
                        // while the server still reports T. Any other value means the image
                        // changed, so the file is deleted and fetched again.
                        if (file.lastModified() == modified) {
                            FileInputStream fin = new FileInputStream(newLocalFile);
                            try {
                                bitmap = BitmapFactory.decodeFileDescriptor(fin.getFD(), null,this.bitmapOptions);
                                // Recording the URL makes later calls in this process skip the
                                // server check for it.
                                cachedUrls.add(fileName);
                            } finally {

                                fin.close();
                            }
                            connection.disconnect();
                            failCount = 0;
                            return bitmap;
                        } else {
                            file.delete();
                        }
                    }

                    File folder = new File(fetchFolder);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }

                    connection = (HttpURLConnection) new URL(fetchUrl).openConnection();
                    connection.connect();

                    InputStream input = connection.getInputStream();

                    ByteArrayOutputStream output = new ByteArrayOutputStream();

                    byte buffer[] = new byte[this.bufferSize];

                    // Reads until -1 and keeps the whole image in memory; a 5000-byte image takes
                    // at least five reads of up to 1024 bytes.
                    for (int n; (n = input.read(buffer)) != -1; output.write(buffer,0, n));

                    output.flush();

                    byte[] data = output.toByteArray();

                    // Without external storage the bytes are decoded but neither saved nor
                    // recorded in cachedUrls, so the next call contacts the server again.
                    if(sdCardAvailable) {
                        File newFile = new File(newLocalFile);
                        Log.d(TAG, "newLocalFile=" + newLocalFile);
                        newFile.createNewFile();

                        FileOutputStream fout = new FileOutputStream(newFile);

                        fout.write(data);

                        fout.close();

                        // Stamping the file with the server's time is what lets the lastModified
                        // comparison above accept it on a later call.
                        newFile.setLastModified(modified);

                        cachedUrls.add(fileName);
                    }
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                    output.close();
                    input.close();
                    connection.disconnect();
                    failCount = 0;

                } catch (UnknownHostException e) {
                    // Only consecutive failures add up, because every successful check or download
                    // sets failCount back to 0. For example, the counts 1, 2 and 3 switch
                    // serverState to OFFLINE, and the counter restarts from 0.
                    failCount++;

                    // After three unknown-host failures the server is treated as offline
                    if (failCount >= 3) {
                        this.serverState = NetworkState.OFFLINE;
                        failCount = 0;
                    }
                    return null;
                } catch (IOException e) {
                    // Other I/O errors give null without touching failCount or serverState.
                    e.printStackTrace();
                    return null;
                }
            }
            // Also reached after a download. If the file was written, it is decoded again from
            // disk with bitmapOptions and replaces the bitmap decoded from the byte array. If no
            // file was written, opening it throws, the error is printed and the bitmap decoded
            // from the array is kept.
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(newLocalFile);
                bitmap = BitmapFactory.decodeFileDescriptor(fin.getFD(), null,this.bitmapOptions);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if(fin != null){
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (java.lang.OutOfMemoryError e) {
            // Running out of memory while decoding returns whatever bitmap was set before, usually
            // null, instead of crashing.
            e.printStackTrace();
            System.gc(); // Not always guaranteed to garbage collect.
        }
        return bitmap;
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved before the prefix test.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            // The separator is appended so that a sibling folder such as ".../weibo2/x.jpg" does
            // not match the base ".../weibo".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the folder.
            return false;
        }
    }

}
