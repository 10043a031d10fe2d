/*
 * Immutable bundle of four boolean flags that can only be made through the nested Builder. build
 * copies the builder's current values into a new object, so later builder calls leave states
 * already built unchanged.
 */
package com.meituan.epassport.modules.login.model;

public class AccountLoginViewState {
    private boolean keepPassword;
    private boolean keepTenantInput;
    private boolean keepWarnHint;
    private boolean keepWaimaiHint;

    /**
     * Private, so the Builder is the only way to create a state; the values are copied here, not
     * shared with the builder.
     */
    private AccountLoginViewState(Builder builder) {
        this.keepPassword = builder.keepPassword;
        this.keepTenantInput = builder.keepTenantInput;
        this.keepWarnHint = builder.keepWarnHint;
        this.keepWaimaiHint = builder.keepWaimaiHint;
    }

    public boolean isKeepWaimaiHint() {
        return keepWaimaiHint;
    }

    public boolean isKeepPassword() {
        return keepPassword;
    }

    public boolean isKeepTenantInput() {
        return keepTenantInput;
    }

    public boolean isKeepWarnHint() {
        return keepWarnHint;
    }

    public static final class Builder {
        private boolean keepPassword;
        private boolean keepTenantInput;
        private boolean keepWarnHint;
        private boolean keepWaimaiHint;

        /**
         * Every flag starts false, so any flag not set on the builder reads false in the built
         * state.
         */
        public Builder() {
            this.keepPassword = false;
            this.keepTenantInput = false;
            this.keepWarnHint = false;
            this.keepWaimaiHint = false;
        }

        /**
         * Each setter returns the builder so calls chain; for example, new
         * Builder().keepPassword(true).build() gives keepPassword true and the other three flags
         * false.
         */
        public Builder keepPassword(boolean val) {
            keepPassword = val;
            return this;
        }

        public Builder keepTenantInput(boolean val) {
            keepTenantInput = val;
            return this;
        }

        public Builder keepWarnHint(boolean val) {
            keepWarnHint = val;
            return this;
        }

        public Builder keepWaimaiHint(boolean val) {
            keepWaimaiHint = val;
            return this;
        }

        /**
         * Each call returns a new object, so one builder can produce several states, each with the
         * flags as they stood at that moment.
         */
        public AccountLoginViewState build() {
            return new AccountLoginViewState(this);
        }
    }
}
