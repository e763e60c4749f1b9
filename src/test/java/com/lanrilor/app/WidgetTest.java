package com.lanrilor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetTest extends AppTestBase {

    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetButtonStartsAndStopsTheBoostAtTheLastGainOr200() {
        int id = widgets.createWidget(LanriLorWidgetProvider.class, R.layout.widget_volume_booster);
        assertEquals("已关闭", text(widgets.getViewFor(id), R.id.widgetStatus));
        assertEquals("开启", text(widgets.getViewFor(id), R.id.widgetToggle));

        widgets.getViewFor(id).findViewById(R.id.widgetToggle).performClick();
        LanriLorService service = runServices();
        assertNotNull(enhancer());
        assertEquals("增益: 200% | 音效: 标准", shadowOf(service).getLastForegroundNotification()
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("运行中 · 200%", text(widgets.getViewFor(id), R.id.widgetStatus));
        assertEquals("关闭", text(widgets.getViewFor(id), R.id.widgetToggle));

        widgets.getViewFor(id).findViewById(R.id.widgetToggle).performClick();
        assertEquals(null, runServices());
        assertFalse(prefs().getBoolean("widget_booster_active", true));
        assertEquals("已关闭", text(widgets.getViewFor(id), R.id.widgetStatus));
    }

    @Test
    public void widgetIconAndTitleOpenTheAppAndMainScreenRefreshesIt() {
        int id = widgets.createWidget(LanriLorWidgetProvider.class, R.layout.widget_volume_booster);
        widgets.getViewFor(id).findViewById(R.id.widgetTitle).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        widgets.getViewFor(id).findViewById(R.id.widgetIcon).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        prefs().edit().putInt("last_gain", 350).commit();
        MainActivity activity = launchMain();
        click(activity.findViewById(R.id.btnToggle));
        assertTrue(prefs().getBoolean("widget_booster_active", false));
        assertEquals("运行中 · 350%", text(widgets.getViewFor(id), R.id.widgetStatus));
    }
}
