/*
 * Holds the state of one playback flow: where it was entered from, the play and help options, the
 * request, the device selection policy, the home flow state and the card types seen so far. Fields
 * are public and are also reached through plain getters and setters, which store and return the
 * references as given.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.homeos.flows.HomeFlowState;

public class PlaybackSession {

    @NonNull
    public CastUiController.EntryPointStatus entryPoint = CastUiController.EntryPointStatus.UNKNOWN;

    @NonNull
    public SmartPlayOptions playOptions = new SmartPlayOptions();

    @Nullable
    public BelsarioRequest request;

    /**
     * Has no default, so getHelpOptions returns null until setHelpOptions is called.
     */
    public SmartHelpOptions smartHelpOptions;

    /**
     * Final: getDeviceSelection returns this same instance every time, so changes made through it
     * are seen by every later caller.
     */
    @NonNull
    public final DeviceSelectionPolicy deviceSelectionPolicy = new DeviceSelectionPolicy();

    @NonNull
    public HomeFlowState homeFlowState = HomeFlowState.DEFAULT;
    @NonNull
    public ArrayList<CardType> cardTypes = new ArrayList<>();

    @NonNull
    public CastUiController.EntryPointStatus getEntryPoint() {
        return entryPoint;
    }

    public void setEntryPoint(@NonNull CastUiController.EntryPointStatus castEntryPoint) {
        this.entryPoint = castEntryPoint;
    }

    @NonNull
    public SmartPlayOptions getPlayOptions() {
        return playOptions;
    }

    public void setPlayOptions(@NonNull SmartPlayOptions smartPlayOptions) {
        this.playOptions = smartPlayOptions;
    }


    public BelsarioRequest getRequest() {
        return request;
    }

    public void setRequest (BelsarioRequest request) {
        this.request = request;
    }

    public void setHelpOptions(@NonNull SmartHelpOptions helpOptions) {
        this.smartHelpOptions = helpOptions;
    }

    public SmartHelpOptions getHelpOptions() {
        return smartHelpOptions;
    }

    @NonNull
    public DeviceSelectionPolicy getDeviceSelection() {
        return deviceSelectionPolicy;
    }

    @NonNull
    public HomeFlowState getHomeFlowState() {
        return homeFlowState;
    }

    public void setHomeFlowState(@NonNull HomeFlowState homeFlowState) {
        this.homeFlowState = homeFlowState;
    }

    public void addCardType(CardType cardType) {
        // Duplicates are kept; containsCardType only asks whether any equal entry exists.
        cardTypes.add(cardType);
    }

    public boolean containsCardType(CardType cardType) {
        return cardTypes.contains(cardType);
    }

}
