/*
 * Hosts the main loop. A thread updates the current scene, repaints synchronously and waits to
 * keep a minimum frame time, while paint draws the scene into the logical Screen area. setScene
 * swaps the static scene reference and clears input; key events only edit the InputState masks
 * that scenes read. When the canvas is hidden, the loop ends and sound stops. SoundPlayer.stopped
 * then routes updates to the sound player, and paint adds its pause screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable
{

    private Thread thread;
    public static Scene scene;
    private long frameStart;

    public GameCanvas()
    {
        setFullScreenMode(true);
        GameData.loadAll();
        setScene(new SplashScene());
        InputState.pointerMotion = hasPointerMotionEvents();
    }

    protected void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        g.setFont(Screen.font);
        scene.render(g);
        if (SoundPlayer.stopped)
        {
            GameData.sound.drawPauseScreen(g);
        }
        // The scene may have left a smaller clip. Widening it lets the strips to the right of and
        // below the logical screen be filled white when the canvas is larger.
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        g.fillRect(0, Screen.height, getWidth(), getHeight() - Screen.height);
        g.fillRect(Screen.width, 0, getWidth() - Screen.width, getHeight());
    }

    public void start()
    {
        // Each call starts the thread it made: startApp and the platform's showNotify may both call
        // this at once, and starting the field's thread could start one thread twice.
        Thread loop = new Thread(this);
        this.thread = loop;
        loop.start();
    }

    public void stop()
    {
        this.thread = null;
    }

    public void run()
    {
        Thread current = Thread.currentThread();
        // stop nulls the field and start replaces it, so an older loop ends after its current
        // frame.
        while (current == this.thread)
        {
            try
            {
                this.frameStart = System.currentTimeMillis();
                update();
                this.frameStart = System.currentTimeMillis() - this.frameStart;
                // keep each frame at least 50 ms long
                if (this.frameStart < 50L)
                {
                    synchronized (this)
                    {
                        // For example, an update that took 20 ms is followed by a 30 ms wait.
                        wait(50L - this.frameStart);
                    }
                }
                else
                {
                    Thread.yield();
                }
            }
            catch (Exception ex)
            {
                // Exceptions are caught per frame, so one failing update does not end the loop.
                ex.printStackTrace();
            }
        }
    }

    protected void update()
    {
        if (SoundPlayer.stopped)
        {
            GameData.sound.update();
        }
        else
        {
            scene.update();
        }
        repaint();
        // serviceRepaints blocks until paint has run, so each update is drawn before the frame
        // timing is measured.
        serviceRepaints();
    }

    public static void setScene(Scene scene)
    {
        GameCanvas.scene = scene;
        InputState.reset();
    }

    protected void keyPressed(int keyCode)
    {
        int mask = InputState.keyToMask(keyCode);
        InputState.heldKeys |= mask;
        // pressedKeys is overwritten with every key still held, not only the new one; keyReleased
        // leaves it unchanged.
        InputState.pressedKeys = InputState.heldKeys;
    }

    protected void keyReleased(int keyCode)
    {
        int mask = InputState.keyToMask(keyCode);
        InputState.heldKeys &= ~mask;
    }

    public void hideNotify()
    {
        this.stop();
        GameData.sound.stop();
        SoundPlayer.stopped = true;
    }

    public void showNotify()
    {
        // Only restarts the loop. While SoundPlayer.stopped stays true, update keeps sending
        // frames to the sound player instead of the scene.
        this.start();
    }
}
