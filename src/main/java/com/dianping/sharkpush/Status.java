package com.dianping.sharkpush;

/**
 * Where the register or unregister of one push command stands with the server.
 */
enum Status {
    WAIT_REGISTER,
    REGISTERING,
    REGISTER_SUCCESS,
    REGISTER_FAILED,
    WAIT_UNREGISTER,
    UNREGISTERING,
    UNREGISTER_FAILED
}
