/*
 * Data holder for the title-bar description a page sends. Nested beans describe the left button,
 * the right button and the title area, each with its own type and callback method name. Only the
 * top-level type has a setter; every other field is exposed through getters alone, and each getter
 * returns null when its field was never filled.
 */
package com.belvalin.android.module.entity;

/**
 * H5 setHeader: the native title bar (left button, right button, title or search box).
 */
public class HeaderEntity {
    private String type;
    private LeftBean left;
    private RightBean right;
    private TitleViewBean titleView;

    public String getType() {
        return type;
    }

    /**
     * type is the only field that can be changed after the object is built.
     */
    public void setType(String type) {
        this.type = type;
    }

    public LeftBean getLeft() {
        return left;
    }

    public RightBean getRight() {
        return right;
    }

    public TitleViewBean getTitleView() {
        return titleView;
    }

    /** The left item reads as the right one, plus the page to pop back to. */
    public static class LeftBean extends RightBean {
        private String backUrl;

        public String getBackUrl() {
            return backUrl;
        }
    }

    public static class RightBean {
        /**
         * All String fields read null when absent, so callers must check each one before use.
         */
        private String type;
        private String title;
        private String imgName;
        private String imgUrl;
        /**
         * A primitive, so it reads false when absent, unlike the String fields beside it.
         */
        private boolean mark;
        private String callBackMethod;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getImgName() {
            return imgName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public boolean isMark() {
            return mark;
        }

        public String getCallBackMethod() {
            return callBackMethod;
        }
    }

    public static class TitleViewBean {
        private String type;
        private String title;
        private String placeholder;
        private String callBackMethod;
        private SearchMethodsBean searchMethods;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public String getCallBackMethod() {
            return callBackMethod;
        }

        public SearchMethodsBean getSearchMethods() {
            return searchMethods;
        }

        /**
         * Holds one name per editing event: begin, end and change. The lowercase field names are
         * kept as they stand, and any of them is null when not supplied.
         */
        public static class SearchMethodsBean {
            private String editingdidbegin;
            private String editingdidend;
            private String editingchanged;

            public String getEditingdidbegin() {
                return editingdidbegin;
            }

            public String getEditingdidend() {
                return editingdidend;
            }

            public String getEditingchanged() {
                return editingchanged;
            }
        }
    }
}
