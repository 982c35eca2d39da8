package app.player;

/** Told by CastManager when the cast state changes (the Cast framework's CastState values; 4 = connected). */
public interface CastCallback {
    void onCastStateChanged(int castState);
}
