/*
 * Callback that XThemeActivity registers with the preview gallery to receive page indexes.
 */
package org.valtelio.xtheme;

public interface PageSelectListener {
    void onPageSelected(int page);
}
