/*
 * Binds the shared attachments collection to SurveyAttachment elements.
 */
package ru.pelraro.android.optimum.logic.survey

import ru.pelraro.android.optimum.logic.BaseAttachmentsCollection

class SurveyAttachmentsCollection : BaseAttachmentsCollection<SurveyAttachment>()
