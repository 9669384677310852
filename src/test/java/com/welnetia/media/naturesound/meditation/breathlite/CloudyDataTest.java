/*
 * Checks that CloudyData saves nothing and calls nothing back when the server's data is broken.
 * The test points the data server at a temporary folder through a system property. It then fires
 * all four requests, waits, and drains the main looper before asserting on the calls list and the
 * tables.
 */
package com.welnetia.media.naturesound.meditation.breathlite;

import com.welnetia.media.naturesound.meditation.breathlite.bo.AudioFiles;
import com.welnetia.media.naturesound.meditation.breathlite.data.CloudyData;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class CloudyDataTest extends AppTesting {

    /**
     * Each callback that fires adds its name here. The test expects the list to stay empty.
     */
    final List<String> calls = new ArrayList<>();

    /**
     * Clears the property so later tests in the same JVM read the usual data folder again.
     */
    @After
    public void serveStandInData() {
        System.clearProperty("oxizen.data.root");
    }

    @Test
    public void failedRequestErrorReplyAndBadJsonSaveNothingAndCallNothingBack() throws Exception {
        File sbt = new File(Files.createTempDirectory("data-server").toFile(), "oxizen_sbt");
        // A folder where a file should be: the server drops the connection.
        new File(sbt, "oxizen_guides.json").mkdirs();
        // The JSON is cut off mid-object, so parsing the audio file list fails.
        Files.writeString(new File(sbt, "oxizen_audio_files.json").toPath(), "{\"audio_files\": [{\"f_id\": ");
        // The JSON is well formed, but data_version is an empty array rather than a value.
        Files.writeString(new File(sbt, "oxizen_data_version.json").toPath(), "{\"data_version\": []}");
        // The root is the folder that holds oxizen_sbt, so requests under oxizen_sbt resolve to
        // the files written above.
        System.setProperty("oxizen.data.root", sbt.getParent());

        CloudyData cloudyData = new CloudyData(app());
        cloudyData.setCloudyDataListener(new CloudyData.CloudyDataListener() {
            public void saveDataGuidesCompleted() { calls.add("guides"); }
            public void saveDataGuideDetailsCompleted() { calls.add("details"); }
            public void saveDataAudioFilesCompleted(List<AudioFiles> listAudioFiles) { calls.add("files"); }
            public void getDataVersionCompleted(int ver_number) { calls.add("version"); }
        });
        cloudyData.getDataGuides();
        cloudyData.getDataGuideDetails();
        cloudyData.getDataAudioFiles();
        cloudyData.getDataVersion();
        // The requests end asynchronously. The sleep gives them time to finish, and runTasks then
        // runs anything they posted to the main looper.
        Thread.sleep(2000);
        runTasks();

        assertEquals(List.of(), calls);
        // Row counts can't be negative, so the sum is 0 only when all three tables are empty.
        assertEquals(0, rows("tb_guides") + rows("tb_guide_details") + rows("tb_audio_files"));
    }
}
