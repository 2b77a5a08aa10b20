package com.jieli.jl_bt_rcsp;

public final class R {

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131623963;
    }

    private R() {
    }
}
