/*
 * Float-menu API response: BaseModel's data is a list of DataBean entries, each pairing an ID with
 * a URL.
 */
package com.yr.gamesdk.bean;

import java.util.List;

/**浮标菜单接口返回**/
public class FloatBean extends BaseModel<List<FloatBean.DataBean>> {

    public static class DataBean {
        /** 1 充值, 2 客服 */
        private String ID;
        private String url;

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
