package com.talmedor.edutube.chat;

/**
 * A chat action waiting to run; the element type of ChatManager's pending action list.
 */
public class QbAction {
}
