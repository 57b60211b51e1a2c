/*
 * Holds the request body for a recognition call, in a form Gson can map to JSON. Each field is
 * written under its @SerializedName key, so a Java field can be renamed without changing the JSON.
 * PostRecognize turns an instance into a JsonObject with a default Gson, and that Gson leaves null
 * fields out of the output.
 */
package ru.pelraro.android.inspector.cloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BodyPostRecognize {

    @SerializedName("images")
    @Expose
    private List<Integer> images;

    @SerializedName("display")
    @Expose
    private Integer display;

    @SerializedName("report_types")
    @Expose
    private List<String> report_types;

    @SerializedName("visit")
    @Expose
    private Integer visit;

    @SerializedName("datetime")
    @Expose
    private Long datetime;

    @SerializedName("webhook")
    @Expose
    private String webhook;

    /**
     * Only images, report types and display are set here. Visit, datetime and webhook stay null,
     * and so are left out of the JSON, until their setters run. The lists are kept by reference,
     * so later changes by the caller show up in the body.
     */
    public BodyPostRecognize(List<Integer> images, List<String> report_types, Integer display) {

        this.images = images;
        this.display = display;
        this.report_types = report_types;
    }

    public List<Integer> getImages() {
        return images;
    }

    public void setImages(List<Integer> images) {
        this.images = images;
    }

    public Integer getDisplay() {
        return display;
    }
    public void setDisplay(Integer display) {
        this.display = display;
    }
    public List<String> getReport_types() {
        return report_types;
    }
    public void setReport_types(List<String> report_types) {
        this.report_types = report_types;
    }
    public Integer getVisit() {
        return visit;
    }
    public void setVisit(Integer visit) {
        this.visit = visit;
    }
    public Long getDatetime() {
        return datetime;
    }
    public void setDatetime(Long datetime) {
        this.datetime = datetime;
    }
    public String getWebhook() {
        return webhook;
    }
    public void setWebhook(String webhook) {
        this.webhook = webhook;
    }

}
