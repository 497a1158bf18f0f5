package com.yourcompany.internal;

import tv.belsario.api.IAuthorizationAdapter;
import tv.belsario.api.BelsarioContext;

/**
 * Checks user authorization through the authentication adapter of the SDK context.
 */
public class UserAuthorizationAdapter implements IAuthorizationAdapter {

    @Override
    public boolean isUserAuthorizedToPlay(Object metadata) {
        // Any non-null authentication status counts as authorized. metadata is not consulted.
        return BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus() != null;
    }
}
