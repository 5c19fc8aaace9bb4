package com.ellevan.analyse;

public final class R {
	public final static class string {
	    //========app_name========
	    public final static int app_name = 0x7f090001;
	}
}
