/*
 * Bank codes are turned into drawable resources for a card's icon and its list background, and
 * into a flag for which codes get the red style. Each lookup is an exact, case-sensitive switch on
 * the code string. Unknown codes fall back to the abroad images or to false. A null code makes the
 * String switch throw NullPointerException, so callers must pass a non-null code.
 */
package com.prilaren.library.utils;

import com.prilaren.library.R;

public class BankUtil {

    /**
     * Returns the mipmap id of the icon for bankCode. For example, "CMB" gives ic_cmb_icon, while
     * "cmb" misses every case and gives the fallback. The 0 initial value is always overwritten,
     * because the default branch sets the fallback.
     */
    public static int getIcon(String bankCode){
        int icon = 0;
        switch (bankCode){
            case "DSFZF":
                icon = R.mipmap.ic_dsfzf_icon;
                break;
            case "BOCD":
                icon = R.mipmap.ic_bocd_icon;
                break;
            case "CMB":
                icon = R.mipmap.ic_cmb_icon;
                break;
            case "CCB":
                icon = R.mipmap.ic_ccb_icon;
                break;
            case "NJCB":
                icon = R.mipmap.ic_njcb_icon;
                break;
            case "DJYH":
                icon = R.mipmap.ic_djyh_icon;
                break;
            case "ICBC":
                icon = R.mipmap.ic_icbc_icon;
                break;
            case "HKBEA":
                icon = R.mipmap.ic_hkbea_icon;
                break;
            case "HSBC":
                icon = R.mipmap.ic_hsbc_icon;
                break;
            case "BOSC":
                icon = R.mipmap.ic_bosc_icon;
                break;
            case "NBCB":
                icon = R.mipmap.ic_nbcb_icon;
                break;
            case "RSYH":
                icon = R.mipmap.ic_rsyh_icon;
                break;
            case "BOC":
                icon = R.mipmap.ic_boc_icon;
                break;
            case "CEB":
                icon = R.mipmap.ic_ceb_icon;
                break;
            case "PSBC":
                icon = R.mipmap.ic_psbc_icon;
                break;
            case "BOB":
                icon = R.mipmap.ic_bob_icon;
                break;
            case "CIB":
                icon = R.mipmap.ic_cib_icon;
                break;
            case "CMBC":
                icon = R.mipmap.ic_cmbc_icon;
                break;
            case "SRCB":
                icon = R.mipmap.ic_srcb_icon;
                break;
            case "PAB":
                icon = R.mipmap.ic_pab_icon;
                break;
            case "CBHB":
                icon = R.mipmap.ic_cbhb_icon;
                break;
            case "ABC":
                icon = R.mipmap.ic_abc_icon;
                break;
            case "BCM":
                icon = R.mipmap.ic_bcm_icon;
                break;
            case "CNCB":
                icon = R.mipmap.ic_cncb_icon;
                break;
            case "SPDB":
                icon = R.mipmap.ic_spdb_icon;
                break;
            case "HXB":
                icon = R.mipmap.ic_hxb_icon;
                break;
            case "CGB":
                icon = R.mipmap.ic_cgb_icon;
                break;
            // Any code not listed above, including an empty string, gets the abroad icon rather
            // than 0, so the result is always a real resource id.
            default:
                icon = R.mipmap.ic_abroad_bg;
                break;
        }
        return icon;
    }

    /**
     * Returns the list background for bankCode. It covers the same codes as getIcon, listed in a
     * different order, so a code known to one lookup is known to the other.
     */
    public static int getListBg(String bankCode){
        int bg = 0;
        switch (bankCode){
            case "ABC":
                bg = R.mipmap.ic_abc_list_bg;
                break;
            case "BCM":
                bg = R.mipmap.ic_bcm_list_bg;
                break;
            case "BOC":
                bg = R.mipmap.ic_boc_list_bg;
                break;
            case "BOCD":
                bg = R.mipmap.ic_bocd_list_bg;
                break;
            case "BOB":
                bg = R.mipmap.ic_bob_list_bg;
                break;
            case "BOSC":
                bg = R.mipmap.ic_bosc_list_bg;
                break;
            case "CEB":
                bg = R.mipmap.ic_ceb_list_bg;
                break;
            case "CMB":
                bg = R.mipmap.ic_cmb_list_bg;
                break;
            case "CIB":
                bg = R.mipmap.ic_cib_list_bg;
                break;
            case "CMBC":
                bg = R.mipmap.ic_cmbc_list_bg;
                break;
            case "CNCB":
                bg = R.mipmap.ic_cncb_list_bg;
                break;
            case "CCB":
                bg = R.mipmap.ic_ccb_list_bg;
                break;
            case "CGB":
                bg = R.mipmap.ic_cgb_list_bg;
                break;
            case "DJYH":
                bg = R.mipmap.ic_djyh_list_bg;
                break;
            case "DSFZF":
                bg = R.mipmap.ic_dsfzf_list_bg;
                break;
            case "HKBEA":
                bg = R.mipmap.ic_hkbea_list_bg;
                break;
            case "HXB":
                bg = R.mipmap.ic_hxb_list_bg;
                break;
            case "HSBC":
                bg = R.mipmap.ic_hsbc_list_bg;
                break;
            case "ICBC":
                bg = R.mipmap.ic_icbc_list_bg;
                break;
            case "NBCB":
                bg = R.mipmap.ic_nbcb_list_bg;
                break;
            case "NJCB":
                bg = R.mipmap.ic_njcb_list_bg;
                break;
            case "PSBC":
                bg = R.mipmap.ic_psbc_list_bg;
                break;
            case "PAB":
                bg = R.mipmap.ic_pab_list_bg;
                break;
            case "RSYH":
                bg = R.mipmap.ic_rsyh_list_bg;
                break;
            case "SRCB":
                bg = R.mipmap.ic_srcb_list_bg;
                break;
            case "SPDB":
                bg = R.mipmap.ic_spdb_list_bg;
                break;
            case "CBHB":
                bg = R.mipmap.ic_cbhb_list_bg;
                break;
            // Unlisted codes share the abroad list background, paired with the abroad icon from
            // getIcon.
            default:
                bg = R.mipmap.ic_abroad_list_bg;
                break;
        }
        return bg;
    }

    /**
     * True only for the codes listed here; every other code, known or not, returns false.
     */
    public static boolean isRedBg(String bankCode){
        switch (bankCode){
            case "PAB":
            case "DSFZF":
            case "BOCD":
            case "CMB":
            case "CGB":
            case "NJCB":
            case "DJYH":
            case "ICBC":
            case "HKBEA":
            case "HSBC":
            case "NBCB":
            case "RSYH":
            case "BOC":
            case "BOB":
            case "HXB":
            // "QT" appears only in this list, so getIcon and getListBg return their fallback
            // images for it while this method still returns true.
            case "QT":
                return true;
        }
        return false;
    }
}
