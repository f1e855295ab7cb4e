/*
 * Builds the list of directories to search for content. The default directory under the first
 * registered root always comes first. The efs and then mmc miscellaneous directories follow, each
 * added only when its system property is set and given a trailing slash.
 */
package unnamed;

import java.util.Enumeration;

public final class StoragePaths {
    public final String[] getSearchPaths() {
        String efsProperty = System.getProperty("contents.efs.miscellaneous");
        String mmcProperty = System.getProperty("contents.mmc.miscellaneous");
        String efsPath = efsProperty != null ? new StringBuffer(String.valueOf(efsProperty)).append("/").toString() : null;
        String mmcPath = mmcProperty != null ? new StringBuffer(String.valueOf(mmcProperty)).append("/").toString() : null;

        String[] paths;

        // The array holds one to three entries, and slot 0 is always filled below with the default
        // directory.
        if (efsPath != null && mmcPath != null) {
            paths = new String[3];
            paths[1] = efsPath;
            paths[2] = mmcPath;
        } else if (efsPath != null) {
            paths = new String[2];
            paths[1] = efsPath;
        } else if (mmcPath != null) {
            paths = new String[2];
            paths[1] = mmcPath;
        } else {
            paths = new String[1];
        }

        paths[0] = this.getDefaultDirectory();
        return paths;
    }

    public final String getDefaultDirectory() {
        // The first registered root is used. With root "e:" the result is "e:/MyStuff/ebooks/",
        // and with no roots it is "/MyStuff/ebooks/".
        Enumeration rootsEnum = PathRegistry.roots();
        String rootPath = "";
        if (rootsEnum.hasMoreElements()) {
            rootPath = (String) rootsEnum.nextElement();
        }
        return new StringBuffer(String.valueOf(rootPath)).append("/MyStuff/ebooks/").toString();
    }
}
