// Stand-in for Blaze3D's PoseStack: a stack of translations that GuiGraphics applies to what it draws.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** Keeps translations only (no rotation or scale): each pose is an x, y, z offset. */
public class PoseStack {
    private final Deque<float[]> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new float[3]);
    }

    /** Saves the current pose; the next popPose returns to it. */
    public void pushPose() {
        poses.push(poses.peek().clone());
    }

    /** Returns to the pose saved by the matching pushPose. */
    public void popPose() {
        if (poses.size() == 1) {
            throw new IllegalStateException("popPose without a matching pushPose");
        }
        poses.pop();
    }

    /** Moves the current pose by the given offset. */
    public void translate(float x, float y, float z) {
        float[] pose = poses.peek();
        pose[0] += x;
        pose[1] += y;
        pose[2] += z;
    }

    /** The current x offset. */
    public float offsetX() {
        // Blaze3D's PoseStack has no such accessor and exposes its matrices through last()
        // instead.
        return poses.peek()[0];
    }

    /** The current y offset. */
    public float offsetY() {
        return poses.peek()[1];
    }
}
