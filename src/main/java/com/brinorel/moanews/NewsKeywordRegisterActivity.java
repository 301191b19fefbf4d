package com.brinorel.moanews;

import androidx.appcompat.app.AppCompatActivity;

// PLACEHOLDER (lead): replaced by the real screen of issue 5 before anything lands.
public class NewsKeywordRegisterActivity extends AppCompatActivity {
}
