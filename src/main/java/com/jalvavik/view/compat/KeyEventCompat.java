package com.jalvavik.view.compat;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

/**
 * 对KeyEvent不同api的兼容
 *
 */
public class KeyEventCompat{

    interface KeyEventImpl{
        int normalizeMetaState(int metaState);
        boolean hasModifiers(int metaState, int modifiers);
        boolean hasNoModifiers(int metaState);
        boolean isCtrlPressed(KeyEvent event);
    }

    //根据sdk系统调用不同实现
    static KeyEventImpl impl;
    static{
        // Chosen once, at class load. From SDK 11 KeyEvent provides these helpers itself; older
        // systems use the hand-written BaseKeyEventImpl.
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 11){
            impl = new HoneycombKeyEventImpl();
        }else{
            impl = new BaseKeyEventImpl();
        }

    }

    public static int normalizeMetaState(int metaState){
        return impl.normalizeMetaState(metaState);
    }

    public static boolean hasModifiers(int metaState, int modifiers){
        return impl.hasModifiers(metaState, modifiers);
    }

    public static boolean hasNoModifiers(int metaState){
        return impl.hasNoModifiers(metaState);
    }

    /**
     * event must not be null; only its meta state is checked.
     */
    public static boolean hasModifiers(KeyEvent event, int modifiers){
        return impl.hasModifiers(event.getMetaState(),modifiers);
    }

    public static boolean hasNoModifiers(KeyEvent event){
        return impl.hasNoModifiers(event.getMetaState());
    }

    /**
     * Call {@link KeyEvent#startTracking()}.
     *
     * @param event the key event to track
     */
    @Deprecated
    public static void startTracking(KeyEvent event) {
        event.startTracking();
    }

    /**
     * Call {@link KeyEvent#isTracking()}.
     *
     * @param event the key event to check for tracking
     * @return whether the event is being tracked
     */
    @Deprecated
    public static boolean isTracking(KeyEvent event) {
        return event.isTracking();
    }

    /**
     * Get the key dispatcher state for a view.
     *
     * @param view view which has the key dispatcher.
     * @return the key dispatcher state of this view
     */
    @Deprecated
    public static Object getKeyDispatcherState(View view) {
        return view.getKeyDispatcherState();
    }

    /**
     * Dispatch the key event.
     *
     * @param event the key event being dispatched
     * @param receiver the receiver that will get natural key callbacks.
     * @param state the key dispatcher state.
     * @param target the target that will receive delayed key events.
     * @return isHandled true if the key event was handled.
     */
    @Deprecated
    public static boolean dispatch(KeyEvent event,
                                   KeyEvent.Callback receiver, Object state, Object target) {
        // state must be a KeyEvent.DispatcherState, such as the value from getKeyDispatcherState,
        // or the cast throws ClassCastException.
        return event.dispatch(receiver, (KeyEvent.DispatcherState) state, target);
    }

    /**
     * Is either one of the right or left ctrl keys pressed.
     * @param event The key event
     * @return True if the ctrl key is pressed. False otherwise.
     */
    public static boolean isCtrlPressed(KeyEvent event) {
        return impl.isCtrlPressed(event);
    }

    /**
     * Static helpers only; never instantiated.
     */
    private KeyEventCompat(){
    }


    static class BaseKeyEventImpl implements KeyEventImpl{

        /**
         * Mask that clears the FUNCTION meta bit.
         */
        private static final int META_FUNCTION_CLEAR_MASK_COPY = 0xf7;

        public int normalizeMetaState(int metaState) {
            // A left- or right-side bit also sets the generic ON bit, so a check for META_SHIFT_ON
            // matches either side.
            if ((metaState & (KeyEvent.META_SHIFT_LEFT_ON | KeyEvent.META_SHIFT_RIGHT_ON)) != 0) {
                metaState |= KeyEvent.META_SHIFT_ON;
            }
            if ((metaState & (KeyEvent.META_ALT_LEFT_ON | KeyEvent.META_ALT_RIGHT_ON)) != 0) {
                metaState |= KeyEvent.META_ALT_ON;
            }
            // 0xf7 also clears every bit above the low byte, e.g. META_CTRL_ON|META_SHIFT_ON
            // (0x1001) becomes 0x01.
            metaState &= META_FUNCTION_CLEAR_MASK_COPY;
            return metaState;
        }

        private static final int META_FUNCTION_CLEAR_MASK = 0xf7;
        /**
         * Return mask if a meta state modifiers is valid.
         * @param metaState The meta state.
         * @param modifiers The modifiers we are checking. META_<X>_ON &  META_<X>_LEFT_ON
         * @param ONMASK  Mask that is META_META_<X>_ON
         * @param LEFTMASK Mask that is META_<X>_LEFT_ON
         * @param RIGHTASK Mask that is META_<X>_RIGHT_ON
         * @return New mastered meta state that is valid.
         */
        private static int applyMetaMask(int metaState, int modifiers, int ONMASK, int LEFTMASK, int RIGHTASK)
        {
            // modifiers may name the generic ON bit or side-specific bits of one key type, never
            // both; mixing them throws.
            boolean modifierOn = (modifiers & (ONMASK)) != 0;
            boolean anyModifierOn = (modifiers & (LEFTMASK | RIGHTASK)) != 0;
            if(modifierOn)
            {
                if( anyModifierOn )
                {
                    throw new IllegalArgumentException("bad arguments");
                }else
                {
                    //Filter out the other modifiers so only one of this type is set.
                    metaState &= ~(LEFTMASK | RIGHTASK);
                }
            }else if(anyModifierOn)
            {
                //No modifier bits on. Make sure OnMask is cleared.
                metaState &= ~ONMASK;
            }
            return metaState;
        }

        public boolean hasModifiers(int metaState, int modifiers)
        {
            int effectiveMeta = normalizeMetaState(metaState);
            effectiveMeta &= META_FUNCTION_CLEAR_MASK;

            // Runs after normalization so the generic bits exist. Example: SHIFT_LEFT (0x40)
            // normalizes to 0x41; with modifiers META_SHIFT_ON (0x01) the side bit is cleared,
            // giving 0x01, a match.
            effectiveMeta = applyMetaMask(effectiveMeta,modifiers, KeyEvent.META_ALT_ON, KeyEvent.META_ALT_LEFT_ON, KeyEvent.META_ALT_RIGHT_ON);
            effectiveMeta = applyMetaMask(effectiveMeta,modifiers, KeyEvent.META_SHIFT_ON, KeyEvent.META_SHIFT_LEFT_ON, KeyEvent.META_SHIFT_RIGHT_ON);


            //Compare to the modifiers that were passed.
            return (effectiveMeta == modifiers);
        }

        /**
         * True if no modifiers are pressed, including alt, shift, symbol and CTRL.
         * @param metaState The meta key modifiers to consider
         * @return True if no modifier keys are pressed
         */
        public boolean hasNoModifiers(int metaState) {
            // Bits outside the 0xf7 mask are ignored, so a state with only such bits still counts
            // as having no modifiers.
            return (normalizeMetaState(metaState) & META_FUNCTION_CLEAR_MASK) == 0;
        }
        public boolean isCtrlPressed(KeyEvent ev)
        {
            // There is no Ctrl detection below SDK 11; this always reports false.
            return false;
        }
    }

    static class HoneycombKeyEventImpl extends BaseKeyEventImpl
    {

        @Override
        public int normalizeMetaState(int metaState) {
            return HoneycombKeyEventHelper.normalizeMetaState(metaState);
        }

        @Override
        public boolean hasModifiers(int metaState, int modifiers) {
            return HoneycombKeyEventHelper.hasModifiers(metaState, modifiers);
        }

        @Override
        public boolean hasNoModifiers(int metaState) {
            return HoneycombKeyEventHelper.hasNoModifiers(metaState);
        }

        @Override
        public boolean isCtrlPressed(KeyEvent event) {
            return HoneycombKeyEventHelper.isCtrlPressed(event);
        }
    }

}
