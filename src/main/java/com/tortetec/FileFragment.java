/*
 * An empty Fragment subclass with no members of its own.
 */
package com.tortetec;

import androidx.fragment.app.Fragment;

public class FileFragment extends Fragment {
}
