/*
 * An empty Fragment subclass with no layout, state or behavior of its own.
 */
package com.tortetec;

import androidx.fragment.app.Fragment;

public class SettingFragment extends Fragment {

}
