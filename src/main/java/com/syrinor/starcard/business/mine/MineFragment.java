package com.syrinor.starcard.business.mine;

import com.syrinor.starcard.business.other.OtherFragment;

/**
 * The mine tab: the H5 page for the "mine" key.
 */
public class MineFragment extends OtherFragment {
    public MineFragment() {
        url = "mine";
    }
}
