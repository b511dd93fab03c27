/*
 * Declares the binder contract of the equalizer service, covering effect switches and levels,
 * volume and boost, track text, preset names, notification and theme refreshes, and a client
 * callback. asInterface returns only the binder's local object registered under DESCRIPTOR. A
 * binder from another process, or one registered under another descriptor, yields null, so callers
 * must handle a null service. Every method declares RemoteException, so callers wrap calls in
 * try/catch.
 */
package net.fenvaro.eq.bassbooster.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** EQService's binder interface; the service runs in the app's process, so no proxy is needed. */
public interface IEQService extends IInterface {
    void setEqualizerEnabled(boolean enabled) throws RemoteException;
    boolean isEqualizerEnabled() throws RemoteException;
    void setReverbPreset(int preset) throws RemoteException;
    int getReverbPreset() throws RemoteException;
    int getBandLevel(int band) throws RemoteException;
    void setBandLevel(int band, int level) throws RemoteException;
    String getBandLevelsText() throws RemoteException;
    int getBassLevel() throws RemoteException;
    void setBassLevel(int level, boolean fromUser) throws RemoteException;
    int getVirtualizerLevel() throws RemoteException;
    void setVirtualizerLevel(int level, boolean fromUser) throws RemoteException;
    String getTrackTitle() throws RemoteException;
    String getTrackArtist() throws RemoteException;
    void setPresetName(String name) throws RemoteException;
    void setBoostEnabled(boolean enabled) throws RemoteException;
    void setBoostGain(int gain) throws RemoteException;
    void saveSettings() throws RemoteException;
    void shutdown() throws RemoteException;
    void setStreamVolume(int index) throws RemoteException;
    int getStreamVolume() throws RemoteException;
    String[] getFrequencyLabels() throws RemoteException;
    void onClientDestroyed() throws RemoteException;
    void setProxy(int proxy) throws RemoteException;
    void setViewCollapsed(boolean collapsed) throws RemoteException;
    void setCallback(IBinder callback) throws RemoteException;
    String getTrackName() throws RemoteException;
    String getArtistName() throws RemoteException;
    void setBassAndVirtualizer(int bass, int virtualizer) throws RemoteException;
    void setVolumeLevel(int boost) throws RemoteException;
    void setBassStrength(int strength) throws RemoteException;
    void setVirtualizerStrength(int strength) throws RemoteException;
    void setPreset(int index) throws RemoteException;
    boolean isBassEnabled() throws RemoteException;
    void setBassEnabled(boolean enabled) throws RemoteException;
    void resetEffects() throws RemoteException;
    boolean isVirtualizerEnabled() throws RemoteException;
    void setVirtualizerEnabled(boolean enabled) throws RemoteException;
    void setVolumeBoostEnabled(boolean enabled) throws RemoteException;
    void updateNotification() throws RemoteException;
    void updateTheme() throws RemoteException;

    abstract class Stub extends Binder implements IEQService {
        /**
         * Both sides must use the same string: attachInterface registers it and
         * queryLocalInterface looks it up.
         */
        private static final String DESCRIPTOR = "net.fenvaro.eq.bassbooster.service.IEQService";

        public Stub() {
            // Registers this object as the local interface so asInterface on its own binder finds
            // it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IEQService asInterface(IBinder binder) {
            if (binder == null) {
                // A null binder gives a null service.
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Anything other than a local IEQService, including a remote binder, gives null rather
            // than a proxy.
            return local instanceof IEQService ? (IEQService) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub serves as its own binder.
            return this;
        }
    }
}
