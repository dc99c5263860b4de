/*
 * A fragment that shows up to five videos and five web links, both read from JSON strings passed
 * in its arguments, plus one banner. onCreate reads the link object, and onActivityCreated finds
 * the views, parses the video array into ArrayHomeBottom entries and fills one row per entry.
 * Thumbnails go through loadToView: it checks a static LruCache shared by every instance, and on a
 * miss starts an AsyncLoader that downloads on a background thread, fills the cache and shows the
 * bitmap only if the ImageView's tag still holds that loader. A single click listener switches on
 * view id to start PlayerActivity with a row's video URL or ActivityWebBrowser with a link.
 */
package com.ixnevik.GoldenDiskAwards2016.Home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.ActivityWebBrowser;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomProgress;
import com.ixnevik.GoldenDiskAwards2016.News.PlayerActivity;
import com.ixnevik.GoldenDiskAwards2016.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHomeBottom extends Fragment {

    /**
     * Shared by all instances and kept across fragments. It stays null until loadToView first runs
     * with a non-empty URL, so getBitmapFromMemCache may only be called after that.
     */
    private static LruCache<String, Bitmap> mMemoryCache = null;
    /**
     * Measured in bytes because sizeOf returns byte counts: 10 * 1024 * 1024 = 10485760.
     */
    private static int cacheSize = 10 * 1024 * 1024; // 10MiB

    /**
     * The five TVCastView rows start hidden and are shown one per parsed video; the five Page
     * layouts open the links in sLink1 to sLink5.
     */
    private LinearLayout layoutTVCastView01 = null, layoutTVCastView02 = null, layoutTVCastView03 = null,
            layoutTVCastView04 = null, layoutTVCastView05 = null, layoutPage1 = null, layoutPage2 = null,
            layoutPage3 = null, layoutPage4 = null, layoutPage5 = null;
    private ImageView imgTVCastThumb01 = null, imgTVCastThumb02 = null, imgTVCastThumb03 = null,
            imgTVCastThumb04 = null, imgTVCastThumb05 = null;
    private TextView txtTVCastTitle01 = null, txtTVCastTitle02 = null, txtTVCastTitle03 = null, txtTVCastTitle04 = null,
            txtTVCastTitle05 = null, txtTVCastAuthor01 = null, txtTVCastAuthor02 = null, txtTVCastAuthor03 = null,
            txtTVCastAuthor04 = null, txtTVCastAuthor05 = null, txtTVCastPlayTime01 = null, txtTVCastPlayTime02 = null,
            txtTVCastPlayTime03 = null, txtTVCastPlayTime04 = null, txtTVCastPlayTime05 = null;

    /**
     * One indicator shared by every AsyncLoader; each task starts it before its download and ends
     * it after its result arrives.
     */
    private CustomProgress customProgress = null;

    /**
     * Raw JSON kept from the arguments in onCreate and parsed only once the views exist in
     * onActivityCreated.
     */
    private String jsonWinner = null;

    /**
     * Filled from keys URL1 to URL5 of the SNSLink object; all stay null if that object cannot be
     * read.
     */
    private String sLink1 = null, sLink2 = null, sLink3 = null, sLink4 = null, sLink5 = null;

    /**
     * The system calls this no-argument constructor when it recreates the fragment, and onCreate
     * then reads the data from the arguments bundle it restores.
     */
    public FragmentHomeBottom() {

    }

    /** Keeps the data in the arguments, which the system gives back when it recreates the fragment. */
    @SuppressLint("ValidFragment")
    public FragmentHomeBottom(String jsonWinner, String jsonSNSLink) {
        Bundle args = new Bundle();
        args.putString("WinnerInfo", jsonWinner);
        args.putString("SNSLink", jsonSNSLink);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // jsonWinner is read before the link JSON is parsed, so a bad or missing SNSLink
            // string still leaves the video data available.
            jsonWinner = getArguments().getString("WinnerInfo");
            JSONObject jo = new JSONObject(getArguments().getString("SNSLink"));
            String iWebURL1 = jo.getString("URL1");
            String iWebURL2 = jo.getString("URL2");
            String iWebURL3 = jo.getString("URL3");
            String iWebURL4 = jo.getString("URL4");
            String iWebURL5 = jo.getString("URL5");

            // Nothing is assigned until all five keys have been read, so one missing key throws
            // into the catch and leaves all five links null.
            sLink1 = iWebURL1;
            sLink2 = iWebURL2;
            sLink3 = iWebURL3;
            sLink4 = iWebURL4;
            sLink5 = iWebURL5;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_* attributes on the layout's root are not resolved
        // against container.
        return inflater.inflate(R.layout.fragment_home_bottom, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The lookups happen here because getView returns the view from onCreateView only after
        // that method has returned.
        layoutTVCastView01 = (LinearLayout) getView().findViewById(R.id.layoutTVCastView01);
        layoutTVCastView02 = (LinearLayout) getView().findViewById(R.id.layoutTVCastView02);
        layoutTVCastView03 = (LinearLayout) getView().findViewById(R.id.layoutTVCastView03);
        layoutTVCastView04 = (LinearLayout) getView().findViewById(R.id.layoutTVCastView04);
        layoutTVCastView05 = (LinearLayout) getView().findViewById(R.id.layoutTVCastView05);
        layoutPage1 = (LinearLayout) getView().findViewById(R.id.layoutPage1);
        layoutPage2 = (LinearLayout) getView().findViewById(R.id.layoutPage2);
        layoutPage3 = (LinearLayout) getView().findViewById(R.id.layoutPage3);
        layoutPage4 = (LinearLayout) getView().findViewById(R.id.layoutPage4);
        layoutPage5 = (LinearLayout) getView().findViewById(R.id.layoutPage5);

        imgTVCastThumb01 = (ImageView) getView().findViewById(R.id.imgTVCastThumb01);
        imgTVCastThumb02 = (ImageView) getView().findViewById(R.id.imgTVCastThumb02);
        imgTVCastThumb03 = (ImageView) getView().findViewById(R.id.imgTVCastThumb03);
        imgTVCastThumb04 = (ImageView) getView().findViewById(R.id.imgTVCastThumb04);
        imgTVCastThumb05 = (ImageView) getView().findViewById(R.id.imgTVCastThumb05);

        txtTVCastTitle01 = (TextView) getView().findViewById(R.id.txtTVCastTitle01);
        txtTVCastTitle02 = (TextView) getView().findViewById(R.id.txtTVCastTitle02);
        txtTVCastTitle03 = (TextView) getView().findViewById(R.id.txtTVCastTitle03);
        txtTVCastTitle04 = (TextView) getView().findViewById(R.id.txtTVCastTitle04);
        txtTVCastTitle05 = (TextView) getView().findViewById(R.id.txtTVCastTitle05);

        txtTVCastAuthor01 = (TextView) getView().findViewById(R.id.txtTVCastAuthor01);
        txtTVCastAuthor02 = (TextView) getView().findViewById(R.id.txtTVCastAuthor02);
        txtTVCastAuthor03 = (TextView) getView().findViewById(R.id.txtTVCastAuthor03);
        txtTVCastAuthor04 = (TextView) getView().findViewById(R.id.txtTVCastAuthor04);
        txtTVCastAuthor05 = (TextView) getView().findViewById(R.id.txtTVCastAuthor05);

        txtTVCastPlayTime01 = (TextView) getView().findViewById(R.id.txtTVCastPlayTime01);
        txtTVCastPlayTime02 = (TextView) getView().findViewById(R.id.txtTVCastPlayTime02);
        txtTVCastPlayTime03 = (TextView) getView().findViewById(R.id.txtTVCastPlayTime03);
        txtTVCastPlayTime04 = (TextView) getView().findViewById(R.id.txtTVCastPlayTime04);
        txtTVCastPlayTime05 = (TextView) getView().findViewById(R.id.txtTVCastPlayTime05);

        View btnBanner = getView().findViewById(R.id.btnBanner);

        customProgress = new CustomProgress(getActivity());

        ArrayList<ArrayHomeBottom> arrayListBottom = new ArrayList<>();

        // A null jsonWinner leaves the list empty, so all five rows stay hidden below.
        if (jsonWinner != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonWinner);
                // getString returns the nested value as JSON text, which is parsed again here.
                // This works whether "data" holds an object or a string that contains one.
                JSONObject jsonData = new JSONObject(jsonObject.getString("data"));

                JSONArray jsonArray = new JSONArray(jsonData.getString("video"));

                // If an item is missing a key, the JSONException stops the loop, and the entries
                // added before it are still shown.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonDataObject = (JSONObject) jsonArray.get(i);

                    String STR_Title = jsonDataObject.getString("Title");
                    String STR_Author = jsonDataObject.getString("Author");
                    String STR_Thumbnail = jsonDataObject.getString("Thumbnail");
                    String STR_VideoUrl = jsonDataObject.getString("VideoUrl");
                    String STR_PlayTime = jsonDataObject.getString("PlayTime");

                    // PlayTime must be a whole number of seconds in string form; for example,
                    // "125" becomes "02:05" through FomatterMinSec.
                    arrayListBottom.add(new ArrayHomeBottom(STR_Title, STR_Author, STR_Thumbnail, STR_VideoUrl, FomatterMinSec(Integer.parseInt(STR_PlayTime))));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Every row is hidden first, so with three entries the fourth and fifth rows stay hidden
        // and get no click listener.
        layoutTVCastView01.setVisibility(View.GONE);
        layoutTVCastView02.setVisibility(View.GONE);
        layoutTVCastView03.setVisibility(View.GONE);
        layoutTVCastView04.setVisibility(View.GONE);
        layoutTVCastView05.setVisibility(View.GONE);

        layoutPage1.setOnClickListener(mClickListener);
        layoutPage2.setOnClickListener(mClickListener);
        layoutPage3.setOnClickListener(mClickListener);
        layoutPage4.setOnClickListener(mClickListener);
        layoutPage5.setOnClickListener(mClickListener);

        btnBanner.setOnClickListener(mClickListener);

        // The switch has cases for indices 0 to 4 only, so entries after the fifth are parsed but
        // never shown.
        for (int i = 0; i < arrayListBottom.size(); i++) {

            switch (i) {
                case 0:
                    layoutTVCastView01.setVisibility(View.VISIBLE);
                    // The thumbnail may arrive later from a background task, while the texts are
                    // set right away.
                    loadToView(arrayListBottom.get(i).STR_Thumbnail, imgTVCastThumb01);
                    txtTVCastTitle01.setText(arrayListBottom.get(i).STR_Title);
                    txtTVCastAuthor01.setText(arrayListBottom.get(i).STR_Author);
                    txtTVCastPlayTime01.setText(arrayListBottom.get(i).STR_PlayTime);
                    // Moving the play-time view to the end of its parent's child order makes it
                    // draw above its siblings.
                    txtTVCastPlayTime01.bringToFront();

                    // The URL is stored under the R.string.vod_url key so onClick can read it back
                    // from the clicked row. The listener is set only here, so every clickable row
                    // has this tag.
                    layoutTVCastView01.setTag(R.string.vod_url, arrayListBottom.get(i).STR_VideoUrl);
                    layoutTVCastView01.setOnClickListener(mClickListener);
                    break;
                case 1:
                    layoutTVCastView02.setVisibility(View.VISIBLE);
                    loadToView(arrayListBottom.get(i).STR_Thumbnail, imgTVCastThumb02);
                    txtTVCastTitle02.setText(arrayListBottom.get(i).STR_Title);
                    txtTVCastAuthor02.setText(arrayListBottom.get(i).STR_Author);
                    txtTVCastPlayTime02.setText(arrayListBottom.get(i).STR_PlayTime);
                    txtTVCastPlayTime02.bringToFront();

                    layoutTVCastView02.setTag(R.string.vod_url, arrayListBottom.get(i).STR_VideoUrl);
                    layoutTVCastView02.setOnClickListener(mClickListener);
                    break;
                case 2:
                    layoutTVCastView03.setVisibility(View.VISIBLE);
                    loadToView(arrayListBottom.get(i).STR_Thumbnail, imgTVCastThumb03);
                    txtTVCastTitle03.setText(arrayListBottom.get(i).STR_Title);
                    txtTVCastAuthor03.setText(arrayListBottom.get(i).STR_Author);
                    txtTVCastPlayTime03.setText(arrayListBottom.get(i).STR_PlayTime);
                    txtTVCastPlayTime03.bringToFront();

                    layoutTVCastView03.setTag(R.string.vod_url, arrayListBottom.get(i).STR_VideoUrl);
                    layoutTVCastView03.setOnClickListener(mClickListener);
                    break;
                case 3:
                    layoutTVCastView04.setVisibility(View.VISIBLE);
                    loadToView(arrayListBottom.get(i).STR_Thumbnail, imgTVCastThumb04);
                    txtTVCastTitle04.setText(arrayListBottom.get(i).STR_Title);
                    txtTVCastAuthor04.setText(arrayListBottom.get(i).STR_Author);
                    txtTVCastPlayTime04.setText(arrayListBottom.get(i).STR_PlayTime);
                    txtTVCastPlayTime04.bringToFront();

                    layoutTVCastView04.setTag(R.string.vod_url, arrayListBottom.get(i).STR_VideoUrl);
                    layoutTVCastView04.setOnClickListener(mClickListener);
                    break;
                case 4:
                    layoutTVCastView05.setVisibility(View.VISIBLE);
                    loadToView(arrayListBottom.get(i).STR_Thumbnail, imgTVCastThumb05);
                    txtTVCastTitle05.setText(arrayListBottom.get(i).STR_Title);
                    txtTVCastAuthor05.setText(arrayListBottom.get(i).STR_Author);
                    txtTVCastPlayTime05.setText(arrayListBottom.get(i).STR_PlayTime);
                    txtTVCastPlayTime05.bringToFront();

                    layoutTVCastView05.setTag(R.string.vod_url, arrayListBottom.get(i).STR_VideoUrl);
                    layoutTVCastView05.setOnClickListener(mClickListener);
                    break;
            }
        }
    }

    /* 초를 분으로 변환하는 함수 */
    private String FomatterMinSec(int sec) {
        String Trans_Sec;
        String Trans_Min;

        // Under a minute the minutes are fixed at "00", for example 7 gives "00:07" and 45 gives
        // "00:45".
        if (sec < 60) {
            if (sec < 10) {
                Trans_Sec = "00:0" + sec;
            } else {
                Trans_Sec = "00:" + sec;
            }
        } else {
            // For example, 125 seconds gives sMin 2 and sSec 5, which becomes "02:05". Minutes are
            // not split into hours, so 3725 seconds gives "62:05".
            int sMin = sec / 60;
            int sSec = sec % 60;

            if (sMin < 10) {
                Trans_Min = "0" + sMin;
            } else {
                Trans_Min = String.valueOf(sMin);
            }

            if (sSec < 10) {
                Trans_Sec = "0" + sSec;
            } else {
                Trans_Sec = String.valueOf(sSec);
            }

            Trans_Sec = Trans_Min + ":" + Trans_Sec;
        }

        return Trans_Sec;
    }

    /**
     * A single listener serves the video rows, the page links and the banner, and tells them apart
     * by view id.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutTVCastView01:
                case R.id.layoutTVCastView02:
                case R.id.layoutTVCastView04:
                case R.id.layoutTVCastView03:
                case R.id.layoutTVCastView05:
                    // The tag was set together with this listener in onActivityCreated, so getTag
                    // returns the row's VideoUrl string here.
                    String STR_url = v.getTag(R.string.vod_url).toString();
                    Intent playerIntent = new Intent(getActivity(), PlayerActivity.class);
                    playerIntent.putExtra("url",STR_url);
                    startActivity(playerIntent);
                    break;

                // The banner opens a fixed page from resources rather than one of the links from
                // the arguments.
                case R.id.btnBanner:
                    Intent intent = new Intent(getContext(), ActivityWebBrowser.class);
                    intent.putExtra("URL", getString(R.string.Webview_Home));
                    intent.putExtra("Title", getString(R.string.activity_title_home));
                    startActivity(intent);
                    break;
                // Each page opens the link read from the matching URL key in onCreate.
                case R.id.layoutPage1:
                    Intent intent1 = new Intent(getContext(), ActivityWebBrowser.class);
                    // sLink1 is null if the link JSON failed to parse in onCreate, and it is
                    // passed to the browser as it is.
                    intent1.putExtra("URL", sLink1);
                    intent1.putExtra("Title", getString(R.string.txt_Link1));
                    startActivity(intent1);
                    break;

                case R.id.layoutPage2:
                    Intent intent2 = new Intent(getContext(), ActivityWebBrowser.class);
                    intent2.putExtra("URL", sLink2);
                    intent2.putExtra("Title", getString(R.string.txt_Link2));
                    startActivity(intent2);
                    break;

                case R.id.layoutPage3:
                    Intent intent3 = new Intent(getContext(), ActivityWebBrowser.class);
                    intent3.putExtra("URL", sLink3);
                    intent3.putExtra("Title", getString(R.string.txt_Link3));
                    startActivity(intent3);
                    break;

                case R.id.layoutPage4:
                    Intent intent4 = new Intent(getContext(), ActivityWebBrowser.class);
                    intent4.putExtra("URL", sLink4);
                    intent4.putExtra("Title", getString(R.string.txt_Link4));
                    startActivity(intent4);
                    break;

                case R.id.layoutPage5:
                    Intent intent5 = new Intent(getContext(), ActivityWebBrowser.class);
                    intent5.putExtra("URL", sLink5);
                    intent5.putExtra("Title", getString(R.string.txt_Link5));
                    startActivity(intent5);
                    break;
            }
        }
    };

    /**
     * These lifecycle overrides only call super and add no behaviour.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Blocking download and decode, so it must run off the main thread, as
     * AsyncLoader.doInBackground does. It returns null for an empty or malformed URL, for an
     * IOException, or when decodeStream cannot decode the data.
     */
    public static Bitmap load(String urlString) {
        if (urlString == null || urlString.length() == 0)
            return null;

        Bitmap bitmap = null;

        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Starts nothing for a null or empty URL, so the ImageView keeps whatever it showed before.
     */
    public void loadToView(String url, ImageView view) {
        if(url== null || url.length() == 0)
            return;

        // The cache is created on first use and then kept for every later call, including calls
        // from other instances.
        if (mMemoryCache == null) {
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // For example, a 320x180 ARGB_8888 bitmap has 1280 row bytes and counts as
                    // 1280 * 180 = 230400 bytes, so about 45 of them fit in the 10 MiB limit
                    // before the least recently used ones are evicted.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }

        // A cache hit sets the bitmap at once and shows no progress. A miss starts a download
        // every time, so two misses on the same URL download it twice, and the later put replaces
        // the earlier entry.
        Bitmap bitmap = getBitmapFromMemCache(url);
        if (bitmap == null) {
            AsyncLoader task = new AsyncLoader(view);
            // Tagging the view with the task before it starts lets onPostExecute tell whether a
            // newer load has since claimed this view.
            view.setTag(task);
            task.execute(url);
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * Requires mMemoryCache to exist, which loadToView ensures before calling it.
     */
    public static Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Downloads one thumbnail per instance, and each instance can be executed only once, as
     * AsyncTask allows.
     */
    private class AsyncLoader extends AsyncTask<String, Void, Bitmap> {

        private ImageView mTarget;

        public AsyncLoader(ImageView target) {
            mTarget = target;
        }

        @Override
        protected void onPreExecute() {
            mTarget.setTag(this);
            customProgress.setStartProgress();
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap result = null;
            if (url != null) {
                result = load(url);
                if (result != null) {
                    // The put runs on the background thread, which the library LruCache permits
                    // because its methods are synchronized. Failed loads are not cached, so the
                    // next loadToView for that URL tries again.
                    mMemoryCache.put(url, result);
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Only the loader whose tag is still on the view sets the image, so an older download
            // that finishes late cannot replace a newer thumbnail.
            if (mTarget.getTag() == this) {
                mTarget.setTag(null);

                if (result != null) {
                    mTarget.setImageBitmap(result);
                }
            } else {
                if (mTarget.getTag() != null) {
                    ((AsyncLoader) mTarget.getTag()).cancel(true);
                    mTarget.setTag(null);
                }
            }

            // Reached for every completed task, whether or not its bitmap was shown, and pairs
            // with setStartProgress in onPreExecute.
            customProgress.setEndProgress();
        }
    }
}
