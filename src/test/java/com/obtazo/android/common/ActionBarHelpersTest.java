package com.obtazo.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtazo.android.common.ui.CustomFontHelper;
import com.obtazo.android.common.ui.IconPreferenceScreen;
import com.obtazo.android.common.ui.R;
import com.obtazo.android.common.ui.actionbar.ActionBarHelper;
import com.obtazo.android.common.ui.actionbar.ActionBarHelperFroyo;
import com.obtazo.android.common.ui.actionbar.ActionBarHelperHoneycomb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActionBarHelpersTest {

    @Test
    public void refreshShowsTheProgressViewAndAfterADelayThePopup() {
        LibraryHost.RefreshActivity screen = Robolectric.buildActivity(LibraryHost.RefreshActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.helper instanceof ActionBarHelperHoneycomb);
        MenuItem refresh = screen.menu.findItem(R.id.refresh);

        screen.helper.setInProgress(true);
        assertTrue(refresh.getActionView() instanceof ProgressBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull("no popup before 2.5 s", shadowOf(screen.getApplication()).getLatestPopupWindow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(screen.getString(R.string.popup_refreshing), ((TextView) popup.getContentView()).getText().toString());

        screen.helper.setInProgress(false);
        assertNull(refresh.getActionView());
        assertFalse(popup.isShowing());
    }

    @Test
    public void helperBelowHoneycombIsTheFroyoOne() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
        try {
            assertTrue(ActionBarHelper.createInstance(screen) instanceof ActionBarHelperFroyo);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void iconPreferenceShowsItsIconAndHidesTheViewWithout() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        IconPreferenceScreen pref = new IconPreferenceScreen(screen);
        pref.setIconResource(R.drawable.app_icon);
        View row = pref.getView(null, new ListView(screen));
        ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(48, icon.getDrawable().getIntrinsicWidth());

        pref.setIconDrawable(null);
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void customFontHelperDrawsInflatedTextWithTheAssetFont() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        new CustomFontHelper().initialize(screen, null);
        View item = screen.getLayoutInflater().inflate(R.layout.browse_devices_list_item, null);
        Typeface font = ((TextView) item.findViewById(R.id.title)).getPaint().getTypeface();
        assertEquals("fonts/custom.ttf", ((ShadowTypeface) Shadow.extract(font)).getFontDescription().getFamilyName());
        assertSame(font, ((TextView) item.findViewById(R.id.protocol)).getPaint().getTypeface());
    }
}
