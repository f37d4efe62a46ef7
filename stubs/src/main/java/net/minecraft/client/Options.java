// Stand-in for Minecraft's Options: the movement and action key mappings, the camera type, render distance and clouds.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", 87, null);
    public final KeyMapping keyLeft = new KeyMapping("key.left", 65, null);
    public final KeyMapping keyDown = new KeyMapping("key.back", 83, null);
    public final KeyMapping keyRight = new KeyMapping("key.right", 68, null);
    public final KeyMapping keyJump = new KeyMapping("key.jump", 32, null);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", -100, null);
    public final KeyMapping keyUse = new KeyMapping("key.use", -99, null);
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private int renderDistance = 12;
    private CloudStatus cloudStatus = CloudStatus.FANCY;

    /**
     * The option as set; Minecraft's caps it by the server's view distance when one is sent.
     */
    public int getEffectiveRenderDistance() {
        return renderDistance;
    }

    public CloudStatus getCloudsType() {
        return cloudStatus;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
