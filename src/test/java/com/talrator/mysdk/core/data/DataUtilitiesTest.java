/*
 * Exercises TreeNode and SharePictureFileProvider as callers use them. The tree test builds root
 * with children a and b and a chain a1, a2 under a, finds a2 from the root and then removes a
 * through the iterator. The provider test creates the provider from its manifest declaration,
 * writes a file in the app's files directory and queries its content URI.
 */
package com.talrator.mysdk.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.talrator.mysdk.core.data.jooson.TreeNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;

/**
 * TreeNode and SharePictureFileProvider, used as the SDK's callers use them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUtilitiesTest {

    @Test
    public void treeNodeFindsADeepNodeAndItsIteratorRemoves() {
        TreeNode<String> root = new TreeNode<>("root");
        TreeNode<String> a = root.addChild("a");
        root.addChild("b");
        TreeNode<String> deep = a.addChild("a1").addChild("a2");
        // find reaches a2 two levels below a, and getRoot walks back up from a2 to root.
        assertSame(deep, root.find("a2"));
        assertSame(root, deep.getRoot());

        Iterator<TreeNode<String>> it = root.iterator();
        // The first next yields a; removing it drops its subtree, so b follows, nothing comes
        // after, and a2 can no longer be found.
        it.next();
        it.remove();
        assertEquals("b", it.next().getData());
        assertFalse(it.hasNext());
        assertNull(root.find("a2"));
    }

    @Test
    public void sharePictureProviderQueryHasADataColumn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // As Android does: the provider gets the manifest's declaration, file paths included.
        Robolectric.buildContentProvider(SharePictureFileProvider.class).create(context.getPackageManager()
                .getProviderInfo(new ComponentName(context, SharePictureFileProvider.class), PackageManager.GET_META_DATA));
        File picture = new File(context.getFilesDir(), "shot.png");
        try (FileWriter writer = new FileWriter(picture)) {
            writer.write("png");
        }
        // The authority must match the provider's declared authority for getUriForFile to map the
        // file.
        Uri uri = FileProvider.getUriForFile(context, "com.talrator.mysdk.core.sharepicturefileprovider", picture);
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // A null projection must still give a _data column next to _display_name.
            assertTrue(cursor.getColumnIndex("_data") >= 0);
            assertTrue(cursor.moveToFirst());
            assertEquals("shot.png", cursor.getString(cursor.getColumnIndex("_display_name")));
        }
    }
}
