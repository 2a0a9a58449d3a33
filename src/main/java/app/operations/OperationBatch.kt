package app.operations

class OperationBatch(
    val result: OperationResult, // Operation result.
    val idTranslations: Map<String, String>? = null, // Id translations.
    val operations: List<Operation>? = null, // List of operations.
)
