import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/* Runs the MIDlet in MicroEmulator's headless mode, presses its keys and reads what the canvas holds. */
final class Game
{
    /**
     * These are the key codes MicroEmulator sends: soft keys -6 and -7, arrows -1 to -4, and fire
     * -5.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    final MIDlet midlet;
    final Object canvas;

    private Game(MIDlet midlet, Object canvas)
    {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    static Game start(String... args) throws Exception
    {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        String[] all = new String[args.length + 4];
        System.arraycopy(args, 0, all, 0, args.length);
        // The caller's arguments come first, then a 240 by 320 device and the MIDlet class to run.
        System.arraycopy(new String[] {"--resizableDevice", "240", "320", "MIDlet"}, 0, all, args.length, 4);
        Headless.main(all);
        long end = System.currentTimeMillis() + 20000;
        // This waits for a MIDlet other than the one current before the call, so one left behind
        // by an earlier test is never taken.
        while(MIDletBridge.getCurrentMIDlet() == before || !"MIDlet".equals(MIDletBridge.getCurrentMIDlet().getClass().getName()))
        {
            if(System.currentTimeMillis() > end)
                throw new AssertionError("the MIDlet did not start");
            Thread.sleep(20);
        }
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        fitDisplayImage();
        Game game = new Game(m, read(m, "gameCanvas"));
        // a shorter frame delay plays a stage in seconds; every rule still counts frames as it does
        game.frameDelay(2);
        return game;
    }

    /* MicroEmulator makes its display image at the first paint, at the device's size then: the launcher that the last
       stop left behind can paint before --resizableDevice sets the size. Such an image is dropped; the next paint makes it anew. */
    private static void fitDisplayImage() throws Exception
    {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay)DeviceFactory.getDevice().getDeviceDisplay();
        MutableImage image = display.getDisplayImage();
        // Nothing is done when there is no image yet, or when its size already fits.
        if(image == null || (image.getWidth() == display.getFullWidth() && image.getHeight() == display.getFullHeight()))
            return;
        Object component = ((EmulatorContext)read(display, "context")).getDisplayComponent();
        Field f = component.getClass().getDeclaredField("displayImage");
        f.setAccessible(true);
        f.set(component, null);
    }

    void frameDelay(int ms) throws Exception
    {
        Field delay = canvas.getClass().getDeclaredField("frameDelay");
        delay.setAccessible(true);
        // frameDelay is static, hence the null target.
        delay.setInt(null, ms);
    }

    /* From the first screen, with the music off, through the story to the main menu. */
    static Game toMenu(String... args) throws Exception
    {
        Game game = start(args);
        // Any key other than the left soft key leaves the music off.
        game.key(RIGHT_SOFT);
        game.waitScreen(9, 10000);
        // FIRE every 100 ms steps through the story until the main menu, screen 1.
        while(game.screen() != 1)
        {
            game.key(FIRE);
            Thread.sleep(100);
        }
        return game;
    }

    /* New game from the main menu's first item: the campaign, or the challenge; returns once the battle runs. */
    void newGame(boolean challenge) throws Exception
    {
        key(FIRE);
        if(challenge)
            key(RIGHT);
        key(FIRE);
        // The battle runs on screen 3 with inBattle = 0.
        waitFor("the battle", 20000, () -> screen() == 3 && num("inBattle") == 0);
    }

    /* Plays on, continuing after each game over, until the stage-end screen. */
    void playToStageEnd() throws Exception
    {
        // After three minutes the run fails. Each game over (screen 6) is continued with the left
        // soft key.
        long end = System.currentTimeMillis() + 180000;
        while(screen() != 5)
        {
            if(System.currentTimeMillis() > end)
                throw new AssertionError("the stage did not end (screen " + screen() + ")");
            if(screen() == 6)
                key(LEFT_SOFT);
            Thread.sleep(20);
        }
    }

    void stop() throws Exception
    {
        // This only runs while the MIDlet still has a context, because ExitTest ends with the game
        // already gone.
        if(MIDletBridge.getMIDletContext(midlet) != null)
            MIDletBridge.getMicroEmulator().notifyDestroyed(MIDletBridge.getMIDletContext(midlet));
    }

    /* Presses and releases a key as the emulator's keypad does. */
    void key(int code) throws Exception
    {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(code);
        // The 60 ms after the press and after the release let the emulator thread handle each
        // event before a test reads fields.
        Thread.sleep(60);
        display.keyReleased(code);
        Thread.sleep(60);
    }

    /* A key held down, and its release. */
    void press(int code) throws Exception
    {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
        Thread.sleep(60);
    }

    void release(int code) throws Exception
    {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
        Thread.sleep(60);
    }

    Displayable current()
    {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent();
    }

    Object get(String field) throws Exception
    {
        return read(canvas, field);
    }

    int num(String field) throws Exception
    {
        return ((Number)get(field)).intValue();
    }

    Object hero(String field) throws Exception
    {
        // This throws NullPointerException while there is no hero.
        return read(get("hero"), field);
    }

    void set(String field, Object value) throws Exception
    {
        Field f = canvas.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(canvas, value);
    }

    Object call(String method, Class[] types, Object... args) throws Exception
    {
        Method m = canvas.getClass().getDeclaredMethod(method, types);
        m.setAccessible(true);
        return m.invoke(canvas, args);
    }

    int screen() throws Exception
    {
        return num("screenState");
    }

    interface Check
    {
        boolean ok() throws Exception;
    }

    void waitFor(String what, long ms, Check check) throws Exception
    {
        long end = System.currentTimeMillis() + ms;
        while(!check.ok())
        {
            if(System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + " (screen " + screen() + ")");
            Thread.sleep(10);
        }
    }

    /* Waits for a canvas field to take a value: keys are handled on the emulator's own thread. */
    void waitNum(String field, int value) throws Exception
    {
        waitFor(field + " = " + value, 10000, () -> num(field) == value);
    }

    void waitScreen(int screen, long ms) throws Exception
    {
        waitFor("screen " + screen, ms, () -> screen() == screen);
    }

    static Object read(Object target, String field) throws Exception
    {
        // Superclasses are searched too, so inherited fields are found. The error comes only after
        // the whole chain has been searched.
        for(Class c = target.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(target);
            }
            catch(NoSuchFieldException e) { }
        }
        throw new NoSuchFieldException(field);
    }
}
