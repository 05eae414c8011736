package I6;

import M6.i;

import T6.n;

import java.io.File;

abstract class f extends e {
    /**
     * Returns the file name with its last-dot handling done by n.s0, using "" as the fallback.
     */
    public static String a(File file) {
        i.f(file, "<this>");
        String name = file.getName();
        i.e(name, "getName(...)");
        return n.s0(name, '.', "");
    }
}
