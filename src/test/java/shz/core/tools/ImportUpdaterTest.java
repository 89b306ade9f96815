/*
 * Checks that moving a project from one base package to another rewrites Java sources and their
 * paths, while other files are copied as they are.
 */
package shz.core.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import shz.core.io.FileHelp;

class ImportUpdaterTest {

    @Test
    void movesSourcesToTheNewPackage(@TempDir File dir) {
        File proj = new File(dir, "proj"), out = new File(dir, "out");
        FileHelp.writeString(new File(proj, "src/main/java/com/a/X.java"),
                List.of("package com.a;", "import com.a.b.Y;", "import java.util.List;", "class X { com.a.b.Z z; }"));
        FileHelp.writeString(new File(proj, "readme.txt"), List.of("com.a"));
        new ImportUpdater().update(proj, out, "com.a", "org.z");
        // The package line, the import and the inline qualified name all change, and the file
        // moves under org/z, while the java.util import stays as it is.
        assertEquals("package org.z;\nimport org.z.b.Y;\nimport java.util.List;\nclass X { org.z.b.Z z; }\n",
                FileHelp.readString(new File(out, "src/main/java/org/z/X.java")));
        // The readme also mentions com.a but is expected unchanged.
        assertEquals("com.a\n", FileHelp.readString(new File(out, "readme.txt")));
    }
}
