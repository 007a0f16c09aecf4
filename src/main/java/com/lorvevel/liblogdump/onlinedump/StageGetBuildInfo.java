/*
 * Sends command 7688 with no payload. On a zero status it decodes fixed-width fields from the
 * response and writes them as four text lines to version.txt in Documents/Lorvevel/Dump/<folder>,
 * where the folder comes from the constructor's fileName. After a zero status the packet is marked
 * Success even when writing the file throws, since the IOException is only logged. Any other
 * status marks it Error.
 */
package com.lorvevel.liblogdump.onlinedump;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class StageGetBuildInfo extends DumpStage {
    /**
     * Subfolder under Documents/Lorvevel/Dump that receives version.txt.
     */
    private String mFolder;
    public StageGetBuildInfo (LorvevelDumpMgr dumpMgr, String fileName) {
        super(dumpMgr);
        mRaceId = 7688;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
        mFolder = fileName;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int cmdId, byte[] payload, byte status, int payloadLength) {
        gLogger.d(TAG , "RACE_GET_BUILD_VERSION_INFO resp status: " + status);
        RacePacket packet = mCmdPacketMap.get(TAG);

        if (status == 0) {
            // Field layout: byte 6 is the CPU id, bytes 7–22 the CPU name, 23–70 the SDK version
            // and 71–118 the build time. The payload must therefore hold at least 119 bytes.
            byte cpuId = payload[6];

            byte[] cpuName_hex = new byte[16];
            System.arraycopy(payload, 7, cpuName_hex, 0, cpuName_hex.length);
            // Decoded with the platform default charset. trim() below removes padding, because it
            // strips trailing characters at or below U+0020, and that range includes NUL.
            String cpuName = new String(cpuName_hex);

            byte[] sdkVers_hex = new byte[48];
            System.arraycopy(payload, 23, sdkVers_hex, 0, sdkVers_hex.length);
            String sdkVers = new String(sdkVers_hex);

            byte[] buildTime_hex = new byte[48];
            Arrays.fill(buildTime_hex, (byte)0);
            System.arraycopy(payload, 71, buildTime_hex, 0, buildTime_hex.length);
            String buildTime = new String(buildTime_hex);

            try {
                // On API levels above 29 a new MediaStore entry named version.txt is inserted, so
                // each call creates its own entry rather than appending to an old one.
                if(Build.VERSION.SDK_INT > 29) {
                    String path = Environment.DIRECTORY_DOCUMENTS + File.separator + "Lorvevel" + File.separator + "Dump" + File.separator + mFolder;
                    ContentResolver resolver = mDumpMgr.mCtx.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "version.txt");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
                    Uri fileUri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                    OutputStream dOutputStream = resolver.openOutputStream(fileUri);

                    // The CPU id is a signed byte, so values from 0x80 upward print as negative
                    // numbers.
                    dOutputStream.write(("CPU ID: " + cpuId + "\n").getBytes());
                    dOutputStream.write(("CPU name: " + cpuName.trim() + "\n").getBytes());
                    dOutputStream.write(("SDK version: " + sdkVers.trim() + "\n").getBytes());
                    dOutputStream.write(("Build time: " + buildTime.trim() + "\n").getBytes());

                    if (dOutputStream != null) {
                        dOutputStream.flush();
                        dOutputStream.close();
                    }

                } else {
                    // Below that level the directory and file are created if missing and the
                    // stream appends. Repeated calls therefore add further four-line blocks to the
                    // same file.
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Lorvevel" + File.separator + "Dump" + File.separator + mFolder + File.separator;
                    File dFile = new File(path);
                    if (!dFile.exists()) {
                        dFile.mkdirs();
                    }
                    File mBuild = new File(path, "version.txt");
                    if (!mBuild.exists()) {
                        mBuild.createNewFile();
                    }
                    FileOutputStream mBuildFos = new FileOutputStream(mBuild, true);

                    mBuildFos.write(("CPU ID: " + cpuId + "\n").getBytes());
                    mBuildFos.write(("CPU name: " + cpuName.trim() + "\n").getBytes());
                    mBuildFos.write(("SDK version: " + sdkVers.trim() + "\n").getBytes());
                    mBuildFos.write(("Build time: " + buildTime.trim() + "\n").getBytes());

                    mBuildFos.flush();
                    mBuildFos.close();

                }
            } catch (IOException e) {
                gLogger.d("StageGetBuildInfo", "create FileOutputStream fail");
                e.printStackTrace();
            }

            // Reached after the write attempt, whether or not it succeeded.
            packet.setPacketStatusEnum(PacketStatusEnum.Success);

        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }

}
