package com.dortaro.digitaldaxing;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortaro.digitaldaxing.adapter.NormalFragmentAdapter;
import com.dortaro.digitaldaxing.bean.UserBean;
import com.dortaro.digitaldaxing.http.ResponseHandler;
import com.dortaro.digitaldaxing.http.UserApi;
import com.dortaro.digitaldaxing.utils.UserInfoManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the backend stand-in on a free local port (the app's server setting points
 * at it), the phone's media provider, running the main looper until something happens, a screen's
 * visible texts, and login.
 */
public final class TestSupport {
    public static final BackendServer SERVER = BackendServer.start(0);

    static {
        System.setProperty("digitaldaxing.server", SERVER.baseUrl());
    }

    private TestSupport() {
    }

    /** Starts the backend stand-in once and points the app at it; call before the app's requests. */
    public static BackendServer server() {
        return SERVER;
    }

    /**
     * Puts a stand-in for the phone's media provider in front of Robolectric's own: it answers
     * "scan_file" (which Android calls when a camera intent of an app targeting SDK below 30 carries
     * a file:// output) with the scanned file's media-store address, and hands all else on.
     */
    public static void installMediaProvider() {
        ContentProvider robolectric = ShadowContentResolver.getProvider(MediaStore.Files.getContentUri("external"));
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        PhoneMediaProvider phone = new PhoneMediaProvider(robolectric);
        phone.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, phone);
    }

    private static final class PhoneMediaProvider extends ContentProvider {
        private final ContentProvider robolectric;

        private PhoneMediaProvider(ContentProvider robolectric) {
            this.robolectric = robolectric;
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            if (!"scan_file".equals(method)) {
                return robolectric.call(method, path, extras);
            }
            Uri files = MediaStore.Files.getContentUri("external");
            Uri scanned = null;
            try (Cursor row = robolectric.query(files, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null)) {
                if (row.moveToFirst()) {
                    scanned = ContentUris.withAppendedId(files, row.getLong(0));
                }
            }
            if (scanned == null) {
                // Robolectric's provider names a new row's file itself; the row then gets the scanned path.
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
                scanned = robolectric.insert(files, values);
                values.clear();
                values.put(MediaStore.MediaColumns.DATA, path);
                robolectric.update(scanned, values, null, null);
            }
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, scanned);
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return robolectric.query(uri, projection, selection, args, order);
        }

        @Override
        public String getType(Uri uri) {
            return robolectric.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return robolectric.insert(uri, values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return robolectric.delete(uri, selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return robolectric.update(uri, values, selection, args);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return robolectric.openFile(uri, mode);
        }
    }

    /** Runs the main looper until the condition holds or 10 s pass; says whether it held. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Runs the main looper through the given time of its clock. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the visible TextViews under the view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Logs the phone in as LoginAct does: asks for a code, reads the SMS, logs in. */
    public static UserBean login(String phone) throws Exception {
        final UserBean[] user = new UserBean[1];
        final boolean[] sent = new boolean[1];
        UserApi.getCode(phone, new ResponseHandler<Void>() {
            @Override
            public void onSuccess(Void result) {
                sent[0] = true;
            }
        });
        if (!waitFor(() -> sent[0])) {
            throw new AssertionError("no code sent");
        }
        UserApi.login(phone, SERVER.lastCode(phone), new ResponseHandler<UserBean>() {
            @Override
            public void onSuccess(UserBean result) {
                user[0] = result;
            }
        });
        if (!waitFor(() -> user[0] != null)) {
            throw new AssertionError("no login");
        }
        UserInfoManager.onUserLogin(user[0]);
        return user[0];
    }

    /** The app's fragment pager on a plain screen, holding the pages in this order. */
    public static ViewPager pager(Fragment... pages) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        pager.setId(View.generateViewId());
        host.setContentView(pager);
        pager.setAdapter(new NormalFragmentAdapter(host.getFragmentManager(), pages));
        idleFor(0);
        return pager;
    }

    /** Shows the pager's page, and runs the looper so that the pager lays it out. */
    public static void showPage(ViewPager pager, int page) {
        pager.setCurrentItem(page, false);
        idleFor(0);
    }
}
