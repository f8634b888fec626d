/*
 * Accepts file names ending in ".remind.able", judged by the name alone.
 */
package com.alribex.bquick;

import java.io.File;
import java.io.FilenameFilter;

class RemindFileFilter implements FilenameFilter {

    final BqRemindManager manager;

    RemindFileFilter(BqRemindManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean accept(File dir, String name) {
        // The match is case-sensitive, so ".REMIND.ABLE" is rejected.
        return name.endsWith(".remind.able");
    }
}
