/*
 * Robolectric tests that open the workplace page and drive the app's dialogs, loading popup,
 * action sheet, back key and action bar items on it. Each test takes its activity from screen()
 * and lets queued UI work run with idle(). It then checks the window manager's views, or the
 * latest popup, dialog or toast. Several tests show or dismiss the same view more than once to
 * prove that reuse leaves no extra mask or row.
 */
package com.selnefen.snackmerchant.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnefen.snackmerchant.AppTestSupport;
import com.selnefen.snackmerchant.R;
import com.selnefen.snackmerchant.activity.WebActivity;
import com.selnefen.snackmerchant.main.ui.ActionBar.ActionBarItem;
import com.selnefen.snackmerchant.main.ui.ActionBar.ActionBarView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's own dialogs, sheets and bar items, shown over a page. */
public class ViewsTest extends AppTestSupport {

    private Activity screen() {
        openPage("http://merchant.snack.example/workplace/index");
        return web;
    }

    /** The dimming masks the dialogs add to the window manager. */
    private static long masks(Activity activity) {
        // Counts the views added to the window manager whose background is a ColorDrawable of
        // exactly 0x7F000000, so a mask drawn in any other colour would not be counted.
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(activity.getSystemService(Activity.WINDOW_SERVICE));
        return windows.getViews().stream()
                .filter(v -> v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == 0x7F000000)
                .count();
    }

    @Test
    public void dialogsShownTwiceLeaveNoMaskBehind() {
        Activity activity = screen();
        Dialog dialog = new Dialog(activity).setTitle("提示").setMessage("已保存").setConfirmClickListener("确定", () -> { });
        dialog.show();
        // A second show on a dialog that is already showing must not add a second mask, and the
        // confirm click must bring the count to zero.
        dialog.show();
        idle();
        dialog.getContentView().findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals(0, masks(activity));

        LoadingDialog loading = new LoadingDialog(activity);
        // Show, dismiss, then two shows with a new message: the popup must display the latest
        // text, and one dismiss must clear every mask.
        loading.show();
        loading.dismiss();
        loading.setMessage("上传中").show();
        loading.show();
        idle();
        assertTrue(shownTexts(shadowOf(app).getLatestPopupWindow().getContentView()).contains("上传中"));
        loading.dismiss();
        idle();
        assertEquals(0, masks(activity));
    }

    @Test
    public void backOnTheRootPageAsksForASecondPress() {
        Activity activity = screen();
        // The first back press only warns by toast, and the second must finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void actionSheetShownAgainListsEachItemOnce() {
        ActionSheetView sheet = new ActionSheetView(screen()).addDefaultAction("拍照", item -> { }).addDefaultAction("相册", item -> { });
        sheet.show();
        sheet.dismiss();
        // Shown a second time, the sheet must still hold two rows, one for each action added, not
        // four.
        sheet.show();
        idle();
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.sheet_content);
        assertEquals(2, rows.getChildCount());
    }

    @Test
    public void barItemsKeepTheirStateAndSkipEmptyEntries() {
        ActionBarView bar = new ActionBarView(screen());
        ActionBarItem save = new ActionBarItem("保存", item -> { });
        save.setEnabled(false);
        // The null entry is skipped, so the save item becomes child 0. Its later setEnabled must
        // reach the view that is already built, and the tint set after the items must still colour
        // it.
        bar.setRightBarItems(new ActionBarItem[]{null, save});
        bar.setTintColor(Color.RED);
        View view = ((LinearLayout) bar.findViewById(R.id.action_bar_right)).getChildAt(0);
        assertFalse(view.isEnabled());
        save.setEnabled(true);
        assertTrue(view.isEnabled());
        assertEquals(Color.RED, ((TextView) view).getCurrentTextColor());
    }
}
