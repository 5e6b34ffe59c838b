package com.inet.report.prompt;

import java.util.Properties;

import com.inet.report.PromptRequestWarning;

/**
 * Optional extension that shows the prompts of a report as an HTML page.
 */
public interface HtmlPromptDialog {

    /**
     * @param warning the prompt request of the report
     * @param properties the request properties
     * @return the HTML page
     */
    String getPromptRequest( PromptRequestWarning warning, Properties properties );
}
