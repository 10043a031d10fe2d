/*
 * A serializable bean for the style packages' meta data: an active version name and a list of
 * VersionInfo entries, each naming its zip and listing the view types, native view files and
 * Picasso cell files it brings. Every member is a plain getter or setter without checks, so any
 * list may be null, and nothing ties activeVersion to an entry in versions.
 */
package com.soldedor.ad.resource.model;

import java.util.List;

/**
 * The local ad style packages (meta file, JSON): the active version and every downloaded version
 * with its zip name, view types, native views and Picasso cells. Versions are kept oldest first.
 */
public class MidasMetaInfo implements java.io.Serializable {
    private String activeVersion;
    private List<VersionInfo> versions;

    public String getActiveVersion() {
        return activeVersion;
    }

    public void setActiveVersion(String activeVersion) {
        this.activeVersion = activeVersion;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it change this object too.
     */
    public List<VersionInfo> getVersions() {
        return versions;
    }

    /**
     * Stores the given list without copying it; passing null clears it.
     */
    public void setVersions(List<VersionInfo> versions) {
        this.versions = versions;
    }

    /**
     * One downloaded package; it and its nested classes are serializable so the whole tree can be
     * serialized with its parent.
     */
    public static class VersionInfo implements java.io.Serializable {
        private String version;
        private String zipFileName;
        /**
         * A flag on the entry rather than a removal from versions; setting it deletes no file
         * here.
         */
        private boolean deleted;
        /**
         * Boxed Integer values; null until set.
         */
        private List<Integer> viewTypes;
        private List<ViewInfo> views;
        private List<PicassoInfo> cells;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getZipFileName() {
            return zipFileName;
        }

        public void setZipFileName(String zipFileName) {
            this.zipFileName = zipFileName;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }

        public List<Integer> getViewTypes() {
            return viewTypes;
        }

        public void setViewTypes(List<Integer> viewTypes) {
            this.viewTypes = viewTypes;
        }

        public List<ViewInfo> getViews() {
            return views;
        }

        public void setViews(List<ViewInfo> views) {
            this.views = views;
        }

        public List<PicassoInfo> getCells() {
            return cells;
        }

        public void setCells(List<PicassoInfo> cells) {
            this.cells = cells;
        }

        /**
         * A native view's kind and the path of its file, both stored unchecked.
         */
        public static class ViewInfo implements java.io.Serializable {
            private String viewKind;
            private String filePath;

            public String getViewKind() {
                return viewKind;
            }

            public void setViewKind(String viewKind) {
                this.viewKind = viewKind;
            }

            public String getFilePath() {
                return filePath;
            }

            public void setFilePath(String filePath) {
                this.filePath = filePath;
            }
        }

        /**
         * A Picasso cell's name and the path of its file.
         */
        public static class PicassoInfo implements java.io.Serializable {
            private String cellName;
            private String filePath;

            public String getCellName() {
                return cellName;
            }

            public void setCellName(String cellName) {
                this.cellName = cellName;
            }

            public String getFilePath() {
                return filePath;
            }

            public void setFilePath(String filePath) {
                this.filePath = filePath;
            }
        }
    }
}
