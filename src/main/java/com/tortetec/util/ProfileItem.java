package com.tortetec.util;

import com.tortetec.MyApp;
import com.tortetec.NVTKitModel;
import com.tortetec.Lenovo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The camera's menu (3031) as the screens use it: the photo sizes (1002), the loop recording
 * lengths (2003) and the lens modes (3028), each in the camera's Index order.
 */
public class ProfileItem {

    /** The 1002 options' names, and their Indexes as setPhotoSize takes them. */
    public static List<String> list_capturesize = new ArrayList<String>();
    public static List<String> list_capturesize_index = new ArrayList<String>();
    /** The 2003 options, as the texts of R.string.one_min ... ten_min where the Id names one. */
    public static List<String> list_cyclic_rec = new ArrayList<String>();
    /** The 3028 options' Indexes, without zero padding. */
    public static List<String> list_double_index = new ArrayList<String>();

    /** Asks the camera for its menu; blocks. The lists stay as they were when it does not answer. */
    public void get_pofile() {
        TreeMap<String, TreeMap<String, String>> menu = NVTKitModel.qryMenuItemList();
        if (menu == null) {
            return;
        }
        // The static lists are cleared and refilled, not replaced, so screens holding these list
        // objects see the new options. A menu entry the camera lacks leaves its list empty.
        fill(menu.get("1002"), list_capturesize_index, list_capturesize, false);
        fill(menu.get("2003"), null, list_cyclic_rec, true);
        fill(menu.get("3028"), list_double_index, null, false);
    }

    /**
     * indexes and ids line up one for one. A null target list is skipped.
     */
    private static void fill(TreeMap<String, String> options, List<String> indexes, List<String> ids, boolean loop) {
        List<String> newIndexes = new ArrayList<String>();
        List<String> newIds = new ArrayList<String>();
        if (options != null) {
            // TreeMap keys sort as strings, so the Index order holds only while the camera pads
            // its Indexes to one width.
            for (Map.Entry<String, String> option : options.entrySet()) {
                // Drops the padding: "0002" becomes "2". A key that is not a number throws out of
                // get_pofile.
                newIndexes.add(String.valueOf(Integer.parseInt(option.getKey())));
                newIds.add(loop ? loopText(option.getValue()) : option.getValue());
            }
        }
        // New values are built first and swapped in after. A parse failure therefore leaves this
        // list as it was.
        if (indexes != null) {
            indexes.clear();
            indexes.addAll(newIndexes);
        }
        if (ids != null) {
            ids.clear();
            ids.addAll(newIds);
        }
    }

    /** "3MIN" (any Id whose digits are 1, 2, 3, 5 or 10) becomes the text VideoFragment compares with. */
    private static String loopText(String id) {
        int res;
        // Only the digits count, so "3MIN" and "3 min" both give "3". "15MIN" gives "15" and keeps
        // its Id.
        switch (id.replaceAll("[^0-9]", "")) {
            case "1": res = R.string.one_min; break;
            case "2": res = R.string.two_min; break;
            case "3": res = R.string.th_min; break;
            case "5": res = R.string.five_min; break;
            case "10": res = R.string.ten_min; break;
            default: return id;
        }
        // Without an app object the Id itself is kept.
        return MyApp.getApp() == null ? id : MyApp.getApp().getString(res);
    }
}
