/*
 * Keeps a lazily created singleton registry of listeners for four fixed game events (start, over,
 * pause and resume) plus named custom events. Listeners are appended to a separate list for each
 * event and are never removed. Each on... method calls the listeners in its list synchronously on
 * the caller's thread, in the order they were added, and passes each one the same data string.
 */
package com.ellevan.sdk;

import java.util.ArrayList;

public class EventManager {
    private static EventManager instance = null;
    private ArrayList<GameEventListen> gameStartEventListens = new ArrayList<GameEventListen>();
    private ArrayList<GameEventListen> gameOverEventListens = new ArrayList<GameEventListen>();
    private ArrayList<GameEventListen> gamePauseEventListens = new ArrayList<GameEventListen>();
    private ArrayList<GameEventListen> gameResumeEventListens = new ArrayList<GameEventListen>();

    private ArrayList<GameCustomEventListen> gameCustomEventListens = new ArrayList<GameCustomEventListen>();

    public static EventManager getInstance() {
        if(instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    public void addGameStartEventListen(GameEventListen listen) {
        // The add methods check neither for duplicates nor for null. A listener added twice is
        // called twice per event, and a null entry throws NullPointerException when dispatch
        // reaches it.
        gameStartEventListens.add(listen);
    }


    public void addGameOverEventListen(GameEventListen listen) {
        gameOverEventListens.add(listen);
    }

    public void addGamePauseEventListen(GameEventListen listen) {
        gamePauseEventListens.add(listen);
    }

    public void addGameResumeEventListen(GameEventListen listen) {
        gameResumeEventListens.add(listen);
    }

    public void addGameCustomEventListen(GameCustomEventListen listen) {
        gameCustomEventListens.add(listen);
    }

    public void onGameStart(String data) {
        // An empty list dispatches nothing. If one listener throws, the loop stops and later
        // listeners miss the event. Adding to this list from inside a listener throws
        // ConcurrentModificationException.
        for (GameEventListen listen : gameStartEventListens) {
            listen.onEvent(data);
        }
    }

    public void onGameOver(String data){
        for (GameEventListen listen : gameOverEventListens) {
            listen.onEvent(data);
        }
    }

    public void onGamePause(String data){
        for (GameEventListen listen : gamePauseEventListens) {
            listen.onEvent(data);
        }
    }

    public void onGameResume(String data){
        for (GameEventListen listen : gameResumeEventListens) {
            listen.onEvent(data);
        }
    }

    public void onCustomEvent(String name, String data) {
        // Every custom listener receives every custom event, so each listener must filter by name
        // itself.
        for (GameCustomEventListen listen : gameCustomEventListens) {
            listen.onEvent(name, data);
        }
    }

    public interface GameEventListen {
        void onEvent(String data);
    }

    public interface GameCustomEventListen {
        void onEvent(String name, String data);
    }
}
