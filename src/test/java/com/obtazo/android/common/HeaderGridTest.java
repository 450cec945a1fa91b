package com.obtazo.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.android.common.ui.Flip3dAnimation;
import com.obtazo.android.common.ui.R;
import com.obtazo.android.common.ui.widget.HeaderFrameLayout;
import com.obtazo.android.common.ui.widget.HeaderGridConnector;
import com.obtazo.android.common.ui.widget.HeaderGridView;
import com.obtazo.android.common.ui.widget.ThumbnailSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HeaderGridTest {

    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static String text(View cell) {
        return ((TextView) (cell instanceof ViewGroup ? ((ViewGroup) cell).getChildAt(0) : cell)).getText().toString();
    }

    @Test
    public void gridShowsEachGroupsHeaderOnAFullRowAboveItsRows() {
        HeaderGridView grid = new HeaderGridView(screen);
        LibraryHost.GroupAdapter adapter = LibraryHost.showHeaderGrid(screen, grid, "a", "b", "c", "d");
        layout(grid);

        assertEquals(3, grid.getNumColumns());
        assertEquals(12, grid.getCount()); // header row, 1 row of 3, header row, 1 row of 1 + 2 padding
        assertTrue(grid.getChildAt(0) instanceof HeaderFrameLayout);
        assertEquals("Music", text(grid.getChildAt(0)));
        assertEquals(480, grid.getChildAt(0).getWidth());
        assertEquals("a", text(grid.getChildAt(3)));
        assertEquals("Photos", text(grid.getChildAt(6)));
        assertEquals("d", text(grid.getChildAt(9)));
        assertEquals(1, grid.getChildPosForTotalPos(4));

        adapter.changeCursorHeader(LibraryHost.groups(new Object[] {1, "Songs", 2}, new Object[] {2, "More", 2}));
        layout(grid);
        assertEquals("More", text(grid.getChildAt(6)));
        assertEquals("c", text(grid.getChildAt(9)));
    }

    @Test
    public void tappingAHeaderWithoutListenerFoldsAndUnfoldsTheGroups() {
        HeaderGridView grid = new HeaderGridView(screen);
        grid.setNumColumns(2);
        grid.setAdapter(new LibraryHost.GroupAdapter(screen, LibraryHost.groups(new Object[] {1, "One", 1}), "n_items",
                LibraryHost.items("a")));
        layout(grid);
        assertEquals(HeaderGridConnector.ITEM_TYPE_CHILD, grid.getAdapter().getItemViewType(2));

        grid.performItemClick(grid.getChildAt(0), 0, 1);
        assertEquals(2, grid.getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 1);
        assertEquals(4, grid.getCount());
    }

    @Test
    public void thumbnailFlipsFromThePlaceholderToTheLoadedPicture() throws Exception {
        ThumbnailSwitcher thumb = new ThumbnailSwitcher(screen);
        thumb.setFactory(() -> new ImageView(screen));
        screen.setContentView(thumb);
        thumb.setImageURI(Uri.parse("android.resource://" + screen.getPackageName() + "/" + R.drawable.type_unknown));
        assertTrue(LibraryHost.pumpUntil(() -> ((ImageView) thumb.getCurrentView()).getDrawable() != null));
        Drawable placeholder = ((ImageView) thumb.getCurrentView()).getDrawable();

        File picture = LibraryHost.pictureFile(screen, R.drawable.app_icon, "picture.png");
        thumb.setImageURI(Uri.parse(picture.getPath()));
        assertTrue(LibraryHost.pumpUntil(() -> ((ImageView) thumb.getCurrentView()).getDrawable() != placeholder));
        assertTrue(thumb.getOutAnimation() instanceof Flip3dAnimation);
        assertTrue(thumb.getInAnimation() instanceof Flip3dAnimation);
        assertEquals(thumb.getOutAnimation().getDuration(), thumb.getInAnimation().getStartOffset());
        assertNotSame(placeholder, ((ImageView) thumb.getCurrentView()).getDrawable());
    }
}
