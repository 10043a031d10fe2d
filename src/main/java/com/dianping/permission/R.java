package com.dianping.permission;

public final class R {

  public static final class style {
    public static final int permission_handle_activity_style = 2131427994;
  }

  public static final class string {
    public static final int rationale_camera = 2131296740;
    public static final int rationale_contacts = 2131296741;
    public static final int rationale_external_storage = 2131296742;
    public static final int rationale_location = 2131296743;
    public static final int rationale_phone_state = 2131296744;
    public static final int rationale_sms = 2131296745;
  }

}
