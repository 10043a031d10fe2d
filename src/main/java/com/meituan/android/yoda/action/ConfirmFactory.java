/*
 * Maps an integer verification type to an IConfirm that can build and show the screen for it. Each
 * case wraps an anonymous ICreator whose getTarget makes a new fragment, whose getTag is that
 * fragment's simple class name and whose getType echoes the case value. Types 1 and 71 go to
 * DialogFragmentConfirm; every other listed type goes to FragmentConfirm. Only the web view and
 * country code types keep the caller's Bundle, and any type not listed yields null.
 */
package com.meituan.android.yoda.action;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.meituan.android.yoda.fragment.BaseDialogFragment;
import com.meituan.android.yoda.fragment.BaseFragment;
import com.meituan.android.yoda.fragment.CaptchaDialogFragment;
import com.meituan.android.yoda.fragment.CompleteBirthdayFragment;
import com.meituan.android.yoda.fragment.CompleteNameFragment;
import com.meituan.android.yoda.fragment.CompletePhoneFragment;
import com.meituan.android.yoda.fragment.ConfirmListFragment;
import com.meituan.android.yoda.fragment.CountryCodeFragment;
import com.meituan.android.yoda.fragment.CustomerServicesFragment;
import com.meituan.android.yoda.fragment.DescriptionFragment;
import com.meituan.android.yoda.fragment.HistoryAddressFragment;
import com.meituan.android.yoda.fragment.HistoryBoughtFragment;
import com.meituan.android.yoda.fragment.InfoErrorFragment;
import com.meituan.android.yoda.fragment.MerchantTradeNumber;
import com.meituan.android.yoda.fragment.PwdFragment;
import com.meituan.android.yoda.fragment.SliderDialogFragment;
import com.meituan.android.yoda.fragment.SmsFragment;
import com.meituan.android.yoda.fragment.TradeNumberFragment;
import com.meituan.android.yoda.fragment.VoiceFragment;
import com.meituan.android.yoda.fragment.YodaWebViewFragment;
import com.meituan.android.yoda.interfaces.ICreator;

public final class ConfirmFactory {

    public static IConfirm getConfirmByType(int type) {
        return getConfirmByType(type, null);
    }

    @Nullable
    public static IConfirm getConfirmByType(int type, @Nullable Bundle bundle) {
        // Stays null when the switch reaches default, and that null is what is returned for an
        // unknown type such as 0 or 2.
        IConfirm confirm = null;
        switch (type) {
            // Type 1 builds a dialog: DialogFragmentConfirm first removes any fragment tagged
            // CaptchaDialogFragment, then adds the new one without a container unless the embed
            // mode is 2.
            case 1:
                confirm = new DialogFragmentConfirm(new ICreator<BaseDialogFragment>() {
                    @Override
                    public BaseDialogFragment getTarget() {
                        // A fresh fragment is made on every getTarget call, so each confirm or
                        // instance call gets its own object rather than a reused one.
                        return new CaptchaDialogFragment();
                    }

                    @Override
                    public String getTag() {
                        // DialogFragmentConfirm uses this tag to find and remove an earlier dialog
                        // of the same class before adding the new one.
                        return CaptchaDialogFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        // DialogFragmentConfirm never reads this value; in the FragmentConfirm
                        // cases the same echoed type is forwarded to FragmentManager.show.
                        return 1;
                    }
                });
                break;
            // Type 4 and the other FragmentConfirm cases without a Bundle are shown through
            // FragmentManager.show in the caller's container, with arguments holding only the
            // request code.
            case 4:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment getTarget() {
                        return new SmsFragment();
                    }

                    @Override
                    public String getTag() {
                        return SmsFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 4;
                    }
                });
                break;
            // Type 18 follows the same FragmentConfirm path; its tag is PwdFragment, so it can be
            // told apart from the other screens by tag.
            case 18:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment getTarget() {
                        return new PwdFragment();
                    }

                    @Override
                    public String getTag() {
                        return PwdFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 18;
                    }
                });
                break;
            // Type 40 builds a VoiceFragment on the same path, with its type echoed back as 40.
            case 40:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment getTarget() {
                        return new VoiceFragment();
                    }

                    @Override
                    public String getTag() {
                        return VoiceFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 40;
                    }
                });
                break;
            // Type 69 builds a HistoryBoughtFragment; no Bundle is passed, so nothing beyond the
            // request code reaches it.
            case 69:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment getTarget() {
                        return new HistoryBoughtFragment();
                    }

                    @Override
                    public String getTag() {
                        return HistoryBoughtFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 69;
                    }
                });
                break;
            // Type 71 is the second of the only two dialog types and takes the same
            // remove-then-add path as type 1, under the tag SliderDialogFragment.
            case 71:
                confirm = new DialogFragmentConfirm(new ICreator<BaseDialogFragment>() {
                    @Override
                    public BaseDialogFragment getTarget() {
                        return new SliderDialogFragment();
                    }

                    @Override
                    public String getTag() {
                        return SliderDialogFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 71;
                    }
                });
                break;
            // Type 79 builds a HistoryAddressFragment through FragmentConfirm.
            case 79:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment getTarget() {
                        return new HistoryAddressFragment();
                    }

                    @Override
                    public String getTag() {
                        return HistoryAddressFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 79;
                    }
                });
                break;
            // Type 87 builds a CompletePhoneFragment through FragmentConfirm.
            case 87:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment getTarget() {
                        return new CompletePhoneFragment();
                    }

                    @Override
                    public String getTag() {
                        return CompletePhoneFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 87;
                    }
                });
                break;
            // Type 89 builds a CompleteBirthdayFragment; like the other small type numbers, its
            // value is echoed back by getType.
            case 89:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment getTarget() {
                        return new CompleteBirthdayFragment();
                    }

                    @Override
                    public String getTag() {
                        return CompleteBirthdayFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 89;
                    }
                });
                break;
            // Type 90 builds a TradeNumberFragment through FragmentConfirm.
            case 90:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment getTarget() {
                        return new TradeNumberFragment();
                    }

                    @Override
                    public String getTag() {
                        return TradeNumberFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 90;
                    }
                });
                break;
            // Type 97 builds a MerchantTradeNumber fragment, and its tag is that class's simple
            // name.
            case 97:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment getTarget() {
                        return new MerchantTradeNumber();
                    }

                    @Override
                    public String getTag() {
                        return MerchantTradeNumber.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 97;
                    }
                });
                break;
            // Type 100 is the largest of the small type numbers and builds a CompleteNameFragment.
            case 100:
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment getTarget() {
                        return new CompleteNameFragment();
                    }

                    @Override
                    public String getTag() {
                        return CompleteNameFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 100;
                    }
                });
                break;
            // Integer.MAX_VALUE and the five types after it count down by one: 2147483646 is
            // MAX_VALUE - 1, down to 2147483642 at MAX_VALUE - 5. The braces only scope each case
            // body.
            case Integer.MAX_VALUE: {
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment getTarget() {
                        return new ConfirmListFragment();
                    }

                    @Override
                    public String getTag() {
                        return ConfirmListFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return Integer.MAX_VALUE;
                    }
                });
                break;
            }
            // MAX_VALUE - 1 builds a CustomerServicesFragment without a Bundle.
            case 2147483646: {
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment getTarget() {
                        return new CustomerServicesFragment();
                    }

                    @Override
                    public String getTag() {
                        return CustomerServicesFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 2147483646;
                    }
                });
                break;
            }
            // MAX_VALUE - 2 builds a DescriptionFragment without a Bundle.
            case 2147483645: {
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment getTarget() {
                        return new DescriptionFragment();
                    }

                    @Override
                    public String getTag() {
                        return DescriptionFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 2147483645;
                    }
                });
                break;
            }
            // One of only two types that pass the bundle on. FragmentConfirm gives each fragment a
            // copy of it with the request code added, so the caller's bundle stays as it was.
            case 2147483644: {
                // The Bundle is held by reference and copied only when instance runs, so a change
                // the caller makes to it before the fragment is built shows up in that fragment.
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment getTarget() {
                        return new YodaWebViewFragment();
                    }

                    @Override
                    public String getTag() {
                        return YodaWebViewFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 2147483644;
                    }
                }, bundle);
                break;
            }
            // Also takes the bundle, handled the same way as in the web view case.
            case 2147483643: {
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment getTarget() {
                        return new CountryCodeFragment();
                    }

                    @Override
                    public String getTag() {
                        return CountryCodeFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 2147483643;
                    }
                }, bundle);
                break;
            }
            // MAX_VALUE - 5 builds an InfoErrorFragment and takes no Bundle, even when the
            // two-argument overload is given one.
            case 2147483642: {
                confirm = new FragmentConfirm(new ICreator<BaseFragment>() {
                    @Override
                    public BaseFragment getTarget() {
                        return new InfoErrorFragment();
                    }

                    @Override
                    public String getTag() {
                        return InfoErrorFragment.class.getSimpleName();
                    }

                    @Override
                    public int getType() {
                        return 2147483642;
                    }
                });
                break;
            }
            // Any other value, including negative ones, leaves confirm null.
            default:
                break;
        }
        // Callers must check for null before calling confirm or instance on the result.
        return confirm;

    }
}
