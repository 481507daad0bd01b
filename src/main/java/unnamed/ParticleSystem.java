/*
 * Keeps a pool of square particles in parallel static arrays indexed by slot, so every caller
 * shares one pool of 500. spawn fills the slot at a rotating cursor, update advances each live
 * particle once per call and retires it when its life runs out, and draw paints the live ones as
 * filled squares. update and draw do nothing unless Game.canvas.active is true. clear deactivates
 * every slot but leaves the cursor where it is.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ParticleSystem {

    private static final int MAX_PARTICLES = 500;
    private static final int LIFE_SPAN = 30;
    private static boolean[] active = new boolean[MAX_PARTICLES];
    private static int[] xs = new int[MAX_PARTICLES],
            ys = new int[MAX_PARTICLES], targetYs = new int[MAX_PARTICLES],
            velX = new int[MAX_PARTICLES],
            velY = new int[MAX_PARTICLES],
            accelX = new int[MAX_PARTICLES],
            accelY = new int[MAX_PARTICLES],
            colors = new int[MAX_PARTICLES],
            sizes = new int[MAX_PARTICLES],
            life = new int[MAX_PARTICLES],
            frame = new int[MAX_PARTICLES];
    private static int next = 0, half = 0;

    /**
     * The cursor advances even when its slot is still live, so a spawn that lands on a busy slot
     * is dropped rather than placed in a free one.
     */
    static final void spawn(int x, int y, int targetY, int velX, int velY,
            int accelX, int accelY, int size, int color) {
        if (!active[next]) {
            active[next] = true;
            xs[next] = x;
            ys[next] = y;
            targetYs[next] = targetY;
            ParticleSystem.velX[next] = velX;
            ParticleSystem.velY[next] = velY;
            ParticleSystem.accelX[next] = accelX;
            ParticleSystem.accelY[next] = accelY;
            ParticleSystem.sizes[next] = size;
            ParticleSystem.colors[next] = color;
            ParticleSystem.frame[next] = 0;
            ParticleSystem.life[next] = LIFE_SPAN;
        }

        next++;
        if (next >= MAX_PARTICLES) {
            next = 0;
        }
    }

    static final void update() {
        if (Game.canvas.active) {
            for (int i = 0; i < MAX_PARTICLES; i++) {
                if (!active[i]) {
                    continue;
                }
                // A particle gets LIFE_SPAN decrements, so it is retired on the update that
                // follows its thirtieth.
                if (life[i] <= 0) {
                    active[i] = false;
                    continue;
                }

                life[i]--;
                // move until the particle reaches its target height
                if (ys[i] < targetYs[i]) {
                    // Velocities are in tenths of a pixel and the division truncates toward zero;
                    // with velY 25 the vertical step is 2 - 6 = -4, because the constant 6 is
                    // subtracted on every frame.
                    xs[i] += velX[i] / 10;
                    ys[i] += velY[i] / 10 - 3 * 2;
                    velX[i] += accelX[i];
                    velY[i] += accelY[i];

                } else {
                    // Once at or past its target height the particle is pinned there and stops
                    // moving, but it is still drawn until its life ends.
                    ys[i] = targetYs[i];
                }
            }
        }
    }

    static final void clear() {
        for (int i = 0; i < MAX_PARTICLES; i++) {
            active[i] = false;
        }
    }

    static final void draw(Graphics g) {
        if (Game.canvas.active) {
            for (int i = 0; i < MAX_PARTICLES; i++) {
                if (!active[i]) {
                    continue;
                }
                // A size of 5 gives half 2, so the square spans x-2 to x+2 and is centred on the
                // particle.
                half = sizes[i] >> 1;
                g.setColor(colors[i]);
                g.fillRect(xs[i] - half, ys[i] - half, sizes[i], sizes[i]);
            }
        }
    }
}
