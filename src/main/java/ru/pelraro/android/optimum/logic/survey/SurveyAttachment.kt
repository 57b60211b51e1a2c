/*
 * Maps one stored attachment of a survey question result. name() returns the local path and rename
 * replaces it. The persistence layer sets the inherited state through the annotated setter.
 */
package ru.pelraro.android.optimum.logic.survey

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod
import ru.pelraro.android.optimum.logic.BaseAttachment
import ru.pelraro.android.optimum.logic.util.AttachmentsUtil

@PersistentObject(table = "DS_Survey_Question_Results_Attachments")
class SurveyAttachment : BaseAttachment {

	@DatabaseField(name = "ResultPath")
	private var _localPath: String = ""

	@DatabaseField(name = "ResultURL")
	val url: String = ""

	@DatabaseField(name = "ResultID")
	private var _id: Int = 0

    @Throws(CloneNotSupportedException::class)
    public override fun clone() = super.clone()

	/**
	 * The annotation binds the State column to this method, which stores it in the inherited
	 * state.
	 */
	@PersistentObjectMethod(column="State", type= Int::class)
	fun setRecordState(recordState: Int) {
		state = recordState
	}

	/**
	 * The state comes from AttachmentsUtil.optAttachmentState(). The (id, localPath) constructor
	 * chains here, so it gets the same state.
	 */
	constructor() : this(AttachmentsUtil.optAttachmentState())

	constructor(id: Int, localPath: String): this() {
		_id = id
		_localPath = localPath
	}

	constructor(state: Int): super(state)

	override fun id(): Int = _id

	override fun name(): String = _localPath

	fun rename(name: String) {
		_localPath = name
	}
}
