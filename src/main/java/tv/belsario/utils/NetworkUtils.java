package tv.belsario.utils;

/**
 * The network helper SenderTestClient is handed and keeps. SenderTestClient calls no member of it
 * yet, so it has none.
 */
public class NetworkUtils {
}
