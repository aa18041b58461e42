package ru.ralveto.sdk.objects

/**
 * Класс для передачи типа окружения.
 */
data class EnvironmentType(
  val environmentType: String = ""
)
