package com.beltania.sdk;

public final class R 
{
    public static final class layout 
    {
        public static final int main=0x7f030000;
    }
    public static final class attr 
    {
    }
    public static final class drawable
    {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class string
    {
        public static final int app_name=0x7f040000;
        public static final int com_facebook_usersettingsfragment_log_in_button=0x7f040001;
    }
}
