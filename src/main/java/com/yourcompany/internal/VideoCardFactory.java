/*
 * Builds a switch-video card for any id: SwitchVideoFragment when the configured card type is
 * STYLEABLE, and SwitchVideoFragment2 otherwise, including when the type is null, since equals is
 * called on the constant.
 */
package com.yourcompany.internal;

import tv.belsario.api.LayoutsConfig;

public class VideoCardFactory extends BaseLayoutFactory {

  public VideoCardFactory(LayoutsConfig layoutsConfig) {
    super(layoutsConfig);
  }

  @Override
  public ResultCallback2 createLayout(String id) {

    ResultCallback2 card;

    LayoutsConfig.CardType switchVideoCardType = layoutsConfig.getSwitchVideoCardType();
    if (LayoutsConfig.CardType.STYLEABLE.equals(switchVideoCardType)) {
      card = new SwitchVideoFragment();
    } else {
      card = new SwitchVideoFragment2();
    }

    return card;
  }
}
